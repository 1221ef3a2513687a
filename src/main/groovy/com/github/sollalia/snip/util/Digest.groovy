/*
 * Computes a short Base62 fingerprint of any arguments. Gson serializes them as JSON into a custom
 * Writer, and each chunk it writes is hashed with Murmur3 on the shared executor. The futures are
 * gathered per call in a static multimap keyed by the argument array, then summed once
 * serialization ends.
 */
package com.github.sollalia.snip.util

import com.github.sollalia.snip.util.service.Service
import com.google.common.collect.Multimap
import com.google.common.collect.MultimapBuilder
import com.google.common.collect.Multimaps
import com.google.common.primitives.Longs
import com.google.gson.Gson
import com.google.gson.stream.JsonWriter
import io.seruco.encoding.base62.Base62
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import net.openhft.hashing.LongHashFunction

class Digest {

    static LongHashFunction function = LongHashFunction.murmur_3()
    static Gson gson = new Gson()
    static ExecutorService service = Service.getService()
    /**
     * Keyed by the varargs array itself; arrays use identity equality, so each hash call gets its
     * own bucket even for equal arguments.
     */
    static Multimap<Object, Future<Long>> multimap = Multimaps.synchronizedListMultimap(MultimapBuilder.hashKeys().arrayListValues().build())
    static Base62 base = Base62.createInstance()

    static void init() {
    }

    static String hash(Object... o) {
        // Every chunk the JSON writer emits is hashed asynchronously; the chunk hashes are summed afterwards
        JsonWriter writer = new JsonWriter(new Writer() {
            @Override
            void write(char[] cbuf, int off, int len) throws IOException {
                // Copied now, since the writer reuses its buffer before the pool reads it
                String chunk = new String(cbuf, off, len)
                multimap.put(o, service.submit({
                    function.hashChars(chunk)
                } as Callable))
            }

            @Override
            void flush() throws IOException {
            }

            @Override
            void close() throws IOException {
            }
        })
        gson.toJson(o, o.getClass(), writer)
        // Summing is order-independent, so the result does not depend on which chunk's future
        // finishes first.
        Long result = 0
        for (Future f : new ArrayList<Future>(multimap.get(o))) {
            result += f.get()
        }
        service.submit({multimap.removeAll(o)} as Callable)
        // The eight big-endian bytes of the sum are Base62 encoded.
        return new String(base.encode(Longs.toByteArray(result)))
    }
}
