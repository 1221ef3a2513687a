/*
 * Clones a script's repository with JGit into a directory, by default a temp directory named from
 * the script's owner and id. It first prints a progress message, and on any clone failure it
 * returns null instead of the directory.
 */
package com.github.sollalia.snip.util

import com.github.sollalia.snip.function.Script
import com.github.sollalia.snip.util.message.Level
import com.github.sollalia.snip.util.message.Msg

class Git {

    static File clone(Script script) {
        clone(script, Util.temp(script.owner + "_" + script.id))
    }

    static File clone(Script script, File output) {
        // The two conditions are mutually exclusive, so exactly one form prints: owners ending in
        // "s" get no apostrophe-s.
        Msg.of("snip.git")
                .print([script.owner.endsWith("s")],
                        Level.INFO,
                        "Trying to pull " + script.owner + " " + script.id)
                .print([!script.owner.endsWith("s")],
                        Level.INFO,
                        "Trying to pull " + script.owner + "'s " + script.id)
                .empty([])
                .finish()
        // Sets the SLF4J simple logger's default level to debug for the whole process before
        // cloning.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "debug")
        try {
            org.eclipse.jgit.api.Git.cloneRepository()
                    .setURI(script.url)
                    .setDirectory(output)
                    .call().close()
        } catch (Exception e) {
            output = null
        }
        println()

        return output
    }


}
