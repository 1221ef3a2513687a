/*
 * Dispatches a parsed argparse4j command line to the matching Manager, Repos or Scripts operation.
 * A static map, filled once when the class loads, keys each closure by a dotted operation name.
 * handle looks up the lower-cased operation value and calls the closure with the whole Namespace,
 * so each closure pulls its own arguments.
 */
package com.github.sollalia.snip.util

import com.github.sollalia.snip.function.Manager
import com.github.sollalia.snip.function.Repos
import com.github.sollalia.snip.function.Scripts
import com.github.sollalia.snip.util.message.Level
import com.github.sollalia.snip.util.message.Msg
import net.sourceforge.argparse4j.inf.Namespace

class Handler {

    /**
     * Maps lower-case operation names to closures that take a Namespace; the keys must stay
     * lower-case because handle lowers its lookup key.
     */
    static def ops = [:]

    static {
        ops["man.info"] = { Namespace ns -> Manager.info() }
        ops["man.exec"] = { Namespace ns -> Manager.exec(ns.getList("code").join(" ")) }
        ops["man.install"] = { Namespace ns -> Manager.install(ns.getString("dir")) }

        ops["repo.ls"] = {Namespace ns -> Repos.ls()}
        ops["repo.add"] = {Namespace ns -> Repos.add(ns.getString("name"))}
        ops["repo.rm"] = {Namespace ns -> Repos.remove(ns.getString("name"))}

        ops["script.ls"] = { Namespace ns -> Scripts.ls(ns.getString("filter"), ns.getBoolean("reverse")) }
        ops["script.update"] = { Namespace ns -> Scripts.update(ns.getString("filter")) }
        ops["script.search"] = { Namespace ns -> Scripts.search(ns.getString("query"), ns.getInt("limit"), ns.getBoolean("reverse")) }
        ops["script.run"] = { Namespace ns -> Scripts.run(ns.getString("id"), ns.getList("args")) }
        ops["script.info"] = { Namespace ns -> Scripts.info(ns.getString("id")) }
        ops["script.link"] = { Namespace ns -> Scripts.link(ns.getString("id"), ns.getList("alternatives")) }

    }

    static void handle(Namespace ns) {
        Msg.intro()
        // Exits with status 1, after the intro has printed, when there is no namespace or no
        // operation was parsed.
        if (ns == null || ns.get("operation") == null) {
            System.exit(1)
        }
        // Lowering lets an input such as SCRIPT.RUN match the script.run key.
        def op = ns.getString("operation").toLowerCase()
        def closure = ops.get(op)
        if (closure == null) {
            Msg.of("snip.handler").print([], Level.FAILURE, "Unable to find matching handler, see snip -h")
        } else {
            closure.call(ns)
        }
    }

}
