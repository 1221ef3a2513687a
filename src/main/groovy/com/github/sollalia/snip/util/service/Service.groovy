/*
 * Keeps one shared cached thread pool, logs a debug message when the class first loads, and runs
 * Groovy closures on that pool, returning a Future for each.
 */
package com.github.sollalia.snip.util.service

import com.github.sollalia.snip.util.message.Level
import com.github.sollalia.snip.util.message.Msg

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class Service {

    private static ExecutorService service = Executors.newCachedThreadPool()

    static  {
        Msg.of("snip.service").print([], Level.DEBUG,"ExecutorServer initialized")
    }

    static ExecutorService getService() {
        return service
    }

    //Calling this only loads the class, which runs the static initializer
    static void init() {
    }

    static <T> Future<T> submit(Closure<T> c) {
        // Coercing to Callable picks the overload whose Future holds the closure's return value,
        // not the Runnable one.
        return service.submit(c as Callable)
    }

}
