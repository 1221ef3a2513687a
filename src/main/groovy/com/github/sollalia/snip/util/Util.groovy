/*
 * Static helpers shared across the program: a murmur3-based short hash, string truncation,
 * temp-path and file-listing helpers, a sequential process runner that forwards output to the
 * message log, argument parsing that folds errors into its result, and a Gson factory with
 * adapters for File and Script. The shared hash function is the only state kept.
 */
package com.github.sollalia.snip.util

import com.github.sollalia.snip.function.Script
import com.github.sollalia.snip.util.message.Level
import com.github.sollalia.snip.util.message.Msg
import com.google.common.io.BaseEncoding
import com.google.common.primitives.Longs
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import groovy.io.FileType
import jregex.Pattern
import net.openhft.hashing.LongHashFunction
import net.sourceforge.argparse4j.inf.ArgumentParser
import net.sourceforge.argparse4j.inf.ArgumentParserException
import net.sourceforge.argparse4j.inf.Namespace

class Util {

    static LongHashFunction function = LongHashFunction.murmur_3()

    /**
     * Hashes the characters to a 64-bit value, takes its 8 big-endian bytes and base64url-encodes
     * them, giving 11 characters plus one "=" of padding.
     */
    static String hash(String s) {
        BaseEncoding.base64Url()
                .encode(Longs.toByteArray(function.hashChars(s)))
    }

    static String trim(String s, int max) {
        // For max 10 and a 12-character string, keeps 7 characters and appends "...", giving
        // exactly 10.
        if (s.length() > max) {
            return s.take(max - 3) + "..."
        }
        s
    }

    static File temp(String child = null) {
        // A random UUID names the directory; nothing is created on disk here.
        def base = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString())
        return child != null ? new File(base, child) : base
    }

    static ArrayList<File> files(File base, Pattern filter) {
        // A single file is returned without being checked against the filter.
        if (base.isFile()) return [base]
        def files = []
        base.traverse(type: FileType.FILES, nameFilter: filter) { files.add(it) }
        return files
    }

    /**
     * Commands run one after another, each awaited before the next; stdout is logged at INFO and
     * stderr at WARNING under the given name, and the exit codes are summed, so 0 means every
     * command exited 0.
     */
    static int exec(String base, List<List<String>> commands) {
        int fin = 0
        for (command in commands) {
            Process process = Runtime.getRuntime().exec(command as String[])
            new LogPipe(process.inputStream, Msg.of(base), Level.INFO).start()
            new LogPipe(process.errorStream, Msg.of(base), Level.WARNING).start()
            process.waitFor()
            fin += process.exitValue()
        }
        fin
    }

    static Namespace parse(ArgumentParser parser, String... args) {
        try {
            return parser.parseArgs(args)
        } catch (ArgumentParserException e) {
            // Parse errors yield whatever handleError returns; any other exception yields null.
            return parser.handleError(e)
        } catch (Exception e) {
            return null
        }
    }

    static String encode(String raw) {
         return URLEncoder.encode(raw, "UTF-8")
    }

    static String decode(String enc) {
        return URLDecoder.decode(enc, "UTF-8")
    }

    static Gson gson() {
        GsonBuilder builder = new GsonBuilder()
                .registerTypeAdapter(File.class, new TypeAdapter<File>() {
                    @Override
                    void write(JsonWriter jsonWriter, File file) throws IOException {
                        jsonWriter.value(file.path)
                    }

                    @Override
                    File read(JsonReader jsonReader) throws IOException {
                        return new File(jsonReader.nextString())
                    }
                })
        // Scripts are stored as "owner|id|title|url"; the url is the rest and may itself contain "|"
        builder.registerTypeAdapter(Script.class, new TypeAdapter<Script>() {
            @Override
            void write(JsonWriter jsonWriter, Script s) throws IOException {
                // URL-encoding the first three fields turns any "|" in them into %7C, so splitting
                // can recover them exactly.
                jsonWriter.value(encode(s.owner)+"|"+encode(s.id)+"|"+encode(s.title)+"|"+s.url)
            }

            @Override
            Script read(JsonReader jsonReader) throws IOException {
                String enc = jsonReader.nextString()
                def s = enc.split("\\|")
                // Fields after the third are rejoined with "|" to rebuild the url.
                return new Script(decode(s[0]), decode(s[1]),
                        decode(s[2]), s.drop(3).join("|"))
            }
        })
        builder.setPrettyPrinting()
        return builder.create()
    }

}
