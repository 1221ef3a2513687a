/*
 * Prints the program's messages under a name. Each call prints its line at once and returns the
 * same Msg, so calls chain. The first argument of most calls is a list of conditions: the line
 * shows only when all of them are true. DEBUG lines show only when the config has debug on.
 */
package com.github.sollalia.snip.util.message

import com.github.sollalia.snip.util.Config
import com.github.sollalia.snip.util.Util

class Msg {

    static int width = 20

    String name

    Msg(String name) {
        this.name = name
    }

    static Msg of(String name) {
        return new Msg(name)
    }

    static void intro() {
        System.out.println("snip " + Config.version)
    }

    Msg print(List conditions, Level level, Object... parts) {
        if (level == Level.DEBUG && !Config.current()?.debug) return this
        return line(conditions, "[" + name + "] " + level + " " + parts.join(" "))
    }

    Msg print(Level level, Object... parts) {
        return print([], level, parts)
    }

    Msg header(List conditions, String text) {
        return line(conditions, "=== " + text + " ===")
    }

    Msg title(List conditions, Object... cols) {
        return line(conditions, "--- " + columns(cols))
    }

    Msg row(List conditions, Object... cols) {
        return line(conditions, "    " + columns(cols))
    }

    Msg empty(List conditions = []) {
        return line(conditions, "")
    }

    Msg finish() {
        System.out.flush()
        return this
    }

    // Reading a sentence as a property prints it as a failure
    def propertyMissing(String sentence) {
        return print([], Level.FAILURE, sentence)
    }

    private Msg line(List conditions, String text) {
        if (conditions.every()) System.out.println(text)
        return this
    }

    // Every column but the last is cut to one width, so the columns line up
    private static String columns(Object... cols) {
        def cut = cols.toList().init().collect { c -> Util.trim(String.valueOf(c), width).padRight(width) }
        return (cut + String.valueOf(cols[-1])).join(" ")
    }

}
