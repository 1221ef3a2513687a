/*
 * Persists one object as a JSON file per dotted name, in a db folder under the configured temp
 * directory. get and store both name the file with the base64url form of the name's bytes, so they
 * read and write the same file.
 */
package com.github.sollalia.snip.util

import com.github.sollalia.snip.util.message.Level
import com.github.sollalia.snip.util.message.Msg
import com.google.common.io.BaseEncoding
import com.google.gson.Gson
import com.google.gson.stream.JsonWriter

class DB {

    /**
     * Runs on first use of DB, so Config.init must already have set the shared config.
     */
    static File dir = new File(Config.current().temp, "db")
    static Gson gson = new Gson()

    static {
        dir.mkdirs()
    }

    String base

    DB(String base) {
        // A name without a dot stops the whole process with exit code 1.
        if (!base.contains(".")) {
            Msg.of("snip.db").print([], Level.FAILURE, "Please use a full qualified name").finish()
            System.exit(1)
        }
        this.base = base
    }

    /**
     * For example, "a.b" maps to the file "YS5i". Returns null until store has written that file.
     */
    public <T> T get(Class<T> cls) {
        String id = BaseEncoding.base64Url().encode(base.getBytes())
        def target = new File(dir, id)

        if (target.exists()) {
            return target.withReader { r -> gson.fromJson(r, cls) }
        } else {
            return null
        }
    }

    public <T> T store(def o) {
        String id = BaseEncoding.base64Url().encode(base.getBytes())
        def target = new File(dir, id)

        // Overwrites any earlier file for this name; finally closes the writer even if
        // serialisation throws.
        def writer = new JsonWriter(new FileWriter(target))
        try {
            return gson.toJson(o, o.getClass(), writer)
        } finally {
            writer.close()
        }

    }

}
