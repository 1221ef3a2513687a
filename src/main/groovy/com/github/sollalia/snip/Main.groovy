/*
 * Launches the tool: it checks that the main script file exists, loads the config from that path
 * and starts the service layer. In debug mode the arguments come from stdin instead. If the first
 * argument resolves to a script, that script runs with the arguments after it. Argument parsing
 * and handling follow, and then the process exits.
 */
package com.github.sollalia.snip

import com.github.sollalia.snip.function.Script
import com.github.sollalia.snip.function.Scripts
import com.github.sollalia.snip.util.Config
import com.github.sollalia.snip.util.Handler
import com.github.sollalia.snip.util.Parser
import com.github.sollalia.snip.util.service.Service

import net.sourceforge.argparse4j.inf.Namespace

class Main {

    /**
     * Script entry point, the first argument is the main script path
     */
    static void main(String... args) {
        def path = args[0]
        main(path, args.drop(1))
    }

    /**
     * Main entry point
     * for snip
     */
    static void main(String path, String ...args) {

        if (!new File(path).exists()) throw new Exception("Main script not found")

        // Runs before any Config.current() call, so the debug check and later code read this
        // path's config.
        Config.init(path)

        // In debug mode the arguments are read from stdin
        if (Config.current().debug) {
            Scanner scanner = new Scanner(System.in)
            // Splits on single spaces, so two spaces in a row yield an empty argument.
            args = scanner.nextLine().split(" ")
        }

        Service.init()

        if (args.length > 0) {

            Script s = Scripts.resolve(args[0])
            if (s != null) {
                // Pass the remaining arguments without the separator and the script reference
                def list = args as List
                list.remove("--")
                list.remove(0)
                Scripts.run(s.hashId, list)
            }

        }

        // This is reached even after a script ran, with the original args.
        Namespace ns = Parser.parse(args)
        Handler.handle(ns)

        // Ends the JVM with status 0 whatever the handler did.
        System.exit(0)
    }

}
