package com.github.sollalia.snip

/**
 * Starts Main in a child JVM, as a user starts it, since Main ends with System.exit. The child's
 * temp directory and home are the given directory.
 */
class Child {

    /** The exit status of the last run */
    static int status

    static String run(File dir, File script, String stdin, Map<String, String> env, String... args) {
        def cmd = [System.getProperty("java.home") + "/bin/java", "-Djava.io.tmpdir=" + dir.path,
                   "-Duser.home=" + dir.path, "-cp", System.getProperty("java.class.path"),
                   Main.name, script.path] + args.toList()
        def builder = new ProcessBuilder(cmd).redirectErrorStream(true)
        builder.environment().putAll(env)
        def process = builder.start()
        process.outputStream.withWriter { it.write(stdin) }
        def out = process.inputStream.text
        status = process.waitFor()
        return out
    }

    static String run(File dir, File script, String... args) {
        return run(dir, script, "", [:], args)
    }

    /** A copy of a main script in the given directory */
    static File script(File dir, String from = "snip.groovy") {
        def copy = new File(dir, "snip.groovy")
        copy.text = new File(from).text
        return copy
    }
}
