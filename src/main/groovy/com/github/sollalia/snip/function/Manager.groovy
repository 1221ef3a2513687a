/*
 * Installs the running program as a command-line tool on Windows or Linux, which are told apart by
 * the lower-cased os.name. install first resolves a directory, then write copies the program file
 * (Config.self) there as snip.groovy and writes a one-line launcher that runs it with groovy, then
 * path appends that directory to the user's PATH. Once path runs its commands, it ends the JVM
 * through System.exit. exec hands code to Shell, and info prints the config's primitive fields as
 * rows, followed by the parser's help.
 */
package com.github.sollalia.snip.function

import com.github.sollalia.snip.util.Config
import com.github.sollalia.snip.util.LogPipe
import com.github.sollalia.snip.util.Parser
import com.github.sollalia.snip.util.Shell
import com.github.sollalia.snip.util.Util
import com.github.sollalia.snip.util.message.Level
import com.github.sollalia.snip.util.message.Msg
import com.google.common.base.Charsets
import com.google.common.io.Files
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

class Manager {

    static Msg msg = Msg.of("snip.manager")

    /**
     * Any operating system other than Windows or Linux yields null.
     */
    static File dir() {
        def os = System.getProperty("os.name").toLowerCase()
        switch (os) {
            // os.name on Windows carries the release, e.g. "Windows 10"
            case ~/windows.*/:
                return new File(System.getenv("PROGRAMFILES"), "snip")
            case "linux":
                return new File(System.getProperty("user.home"), ".snip")
        }
        return null
    }

    static File executable(File dir) {
        // Destructuring an empty list leaves both the file and the command null.
        def (f, command) = []
        def os = System.getProperty("os.name").toLowerCase()
        switch (os) {
            case ~/windows.*/:
                f = new File(dir, "snip.bat")
                break
            case "linux":
                f = new File(dir, "snip")
                command = ["chmod", "+x", f.absolutePath] as String[]
                break
        }

        // The file is still null only on an unsupported system, so the process exits with status
        // 1.
        if (f == null) {
            msg."System currently not supported"
            System.exit(1)
        }

        // chmod runs only when the launcher is first created. The LogPipes drain both output
        // streams while waitFor blocks, and exitValue is read only after the process ends.
        if (!f.exists()) {
            f.createNewFile()
            if (command != null) {
                Process p = Runtime.getRuntime().exec(command)
                new LogPipe(p.inputStream, msg, Level.INFO).start()
                new LogPipe(p.errorStream, msg, Level.WARNING).start()
                p.waitFor()
                msg.print([p.exitValue() > 0], Level.FAILURE, "A error occurred").finish()
            }
        }

        return f

    }

    static void write(File dir) {
        if (dir.exists()) dir.delete()
        if (!dir.exists()) dir.mkdirs()
        def target = new File(dir, "snip.groovy")
        Msg.of("snip.manager").print([], Level.INFO, "Attempting to copy files, this may take some seconds").finish()
        Files.copy(Config.self, target)
        // The whole launcher is replaced with one line, for example "groovy
        // /home/u/.snip/snip.groovy".
        Files.asCharSink(executable(dir), Charsets.UTF_8).write("groovy " + target.path)
    }

    static void path(File dir) {
        def (p, commands) = [System.getenv("PATH"), []]
        // This is a substring test on the whole PATH, so any entry containing "snip" counts as
        // already installed.
        if (!p.toLowerCase().contains("snip")) {

            def os = System.getProperty("os.name").toLowerCase()
            switch (os) {
                case ~/windows.*/:
                    commands.add(["setx path \"%PATH%;" + dir.absolutePath + "\""])
                    break
                case "linux":
                    // After the sh layer, the appended line reads export PATH=$PATH:<dir>, so
                    // $PATH expands at each login rather than now.
                    commands.add(["sh", "-c", "echo \"export PATH=\\\$PATH:" + dir.absolutePath + "\" >> ~/.profile"])
                    break
            }

            if (commands.size() < 1) Msg.of("snip.manager").print([], Level.FAILURE, "Your OS, (" + System.getProperty("os.name") + ") is currently not supported")

            int res = Util.exec("snip.manager", commands)

            if (res == 0) {
                Msg.of("snip.manager").print([], Level.INFO, "Successfully added snip to path").finish()
                System.exit(0)
            } else {
                Msg.of("snip.manager").print([], Level.FAILURE, "A error occurred").finish()
                System.exit(1)
            }


        } else {
            Msg.of("snip.manager").print([], Level.INFO, "snip is already in path").finish()
        }
    }

    static void install(String path) {
        File dir = null
        // A null or empty path falls back to the OS default directory.
        if (path != null && path.length() > 0)
            dir = new File(path)
        else
            dir = Manager.dir()
        println(dir)
        write(dir)
        Manager.path(dir)
    }

    static void exec(String code) {
        Shell.run(code)
    }

    static void info() {

        JsonObject object = Util.gson().toJsonTree(Config.current())

        Msg msg = Msg.of("snip.manager").header([], "Some info about this program").empty()
        msg.row([], "Author", "Alex Sample")
        msg.row([], "Version", Config.version)
        object.entrySet()
                .findAll { e -> e.value instanceof JsonPrimitive }
                .each { e -> msg.row([], new String(e.key.charAt(0).toUpperCase()) + e.key.substring(1), e.value.asString) }
        msg.empty().finish()
        Parser.help()

    }
}
