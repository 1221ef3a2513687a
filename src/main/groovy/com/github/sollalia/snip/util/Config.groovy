package com.github.sollalia.snip.util

import com.github.sollalia.snip.function.Script
import com.github.sollalia.snip.util.message.Level
import com.github.sollalia.snip.util.message.Msg
import com.google.common.base.Charsets
import com.google.common.io.CharSource
import com.google.common.io.Files
import com.google.gson.Gson
import jregex.Matcher
import jregex.Pattern

class Config {

    static String version = "1.0.0"

    static Gson gson = Util.gson()
    static File self
    static Config config
    /**
     * Markers around the JSON block; read strips them and store writes them back around the
     * freshly serialised JSON.
     */
    static String start = '/' + '*CONFIG'
    static String stop = 'CONFIG*' + '/'

    String editor = "Alex Example"

    // Temp directory, recreated through Util.temp() when missing
    // Has a valid lifespan of one hour
    File temp

    def mainpoint = "https://bitbucket.org/"
    def snippetpoint = "https://bitbucket.org/snippets/"
    def endpoint = "https://api.bitbucket.org/2.0/snippets/"

    boolean pretty = true
    boolean debug = false

    String defaultFilter = ".*"

    List<String> repositories = []

    List<Script> scripts = []

    Map<String, String> links = new HashMap<>()

    int searchViewLimit = 10

    /**
     * read runs this once Gson has parsed the block. A missing temp gets a fresh directory
     * from Util.temp(). One last changed more than an hour (60*60*1000 ms) ago is deleted
     * and replaced.
     */
    void checkTemp() {
        if (!temp) {
            temp = Util.temp()
            temp.mkdirs()
        } else if (System.currentTimeMillis() - temp.lastModified() > 60 * 60 * 1000) {
            temp.delete()
            temp = Util.temp()
            temp.mkdirs()
        }
    }

    static void init(String current) {
        self = new File(current)

        read()

    }


    static void read() {

        CharSource cs = Files.asCharSource(self, Charsets.UTF_8)

        // The greedy (\n|.)* runs from the first opening marker to the last closing marker, so
        // anything between two blocks ends up in the JSON.
        Pattern pattern = new Pattern("\\/\\*CONFIG(\\n|.)*CONFIG\\*\\/")
        Matcher matcher = pattern.matcher(cs.read())

        // Only the first match is used, and removing both markers leaves the bare JSON text.
        def current = matcher.findAll().nextMatch().toString()
        current = current.replace(start, "").replace(stop, "")

        config = gson.fromJson(current, Config.class)
        config.checkTemp()

        // Fields missing from the file keep their declared values, and this write puts them into
        // the file.
        store()

    }

    static Config current() {
        return config
    }

    static void store() {
        def json = gson.toJson(config)

        StringBuilder builder = new StringBuilder()
        builder.append(start)
        builder.append(System.lineSeparator())
        builder.append(json)
        builder.append(System.lineSeparator())
        builder.append(stop)
        builder.append(System.lineSeparator())

        // The whole file is read before FileWriter truncates it; swapping these two lines would
        // lose its contents.
        List content = self.readLines()
        FileWriter fr = new FileWriter(self)

        // Replaces the config block with the new one and drops blank lines
        Boolean started = false
        content.each { l ->
            if (l.contains(start)) {
                started = true
                fr.write(builder.toString())
            }
            if (!started && l.trim().length() > 0)
                fr.write(l + System.lineSeparator())
            if (l.contains(stop)) {
                started = false
            }
        }

        fr.flush()
        fr.close()

        Msg.of("snap.config").print([], Level.DEBUG, "Successfully stored config in \"" + self.getPath() + "\"").finish()

    }

}
