/*
 * Manages the scripts recorded in the config. It maps aliases to scripts, resolves identifiers,
 * clones a script and runs its main.groovy, refreshes the script list from BitBucket, and searches
 * or lists scripts for display. Every lookup goes through resolve, which follows alias links in
 * Config.current() until it reaches an "owner_id" form or a hash of owner and id. Methods that
 * change links or scripts edit the current config and then persist it with Config.store(). run
 * calls System.exit on every path it finishes, so nothing after it runs; require instead puts a
 * clone on the shell's class path and returns.
 */
package com.github.sollalia.snip.function

import com.github.sollalia.snip.service.BitBucket
import com.github.sollalia.snip.util.Config
import com.github.sollalia.snip.util.Digest
import com.github.sollalia.snip.util.Git
import com.github.sollalia.snip.util.Shell
import com.github.sollalia.snip.util.message.Level
import com.github.sollalia.snip.util.message.Msg
import com.google.common.collect.MultimapBuilder

import info.debatty.java.stringsimilarity.Jaccard

import jregex.Pattern

class Scripts {

    /**
     * A single Jaccard instance shared by every search call to score script titles against the
     * query.
     */
    static def jaccard = new Jaccard()

    static void link(String id, List<String> ref) {
        ref.each {name ->
            link(id, name)
        }
    }

    static void link(String id, String ref) {
        // An underscore marks the "owner_id" form that resolve splits on, so names containing one
        // are refused and nothing is stored.
        if (!ref.contains("_")) {
            Msg.of("snip.script").print(Level.INFO, "Successfully linked", ref, "as", id).finish()
            // put overwrites an earlier alias of the same name. The target id is not checked here;
            // it is only looked up later, when resolve follows the link.
            Config.current().getLinks().put(ref, id)
            Config.store()
        } else {
            Msg.of("snip.script").print(Level.WARNING, "Unable to path", ref, "as", id, "-", "Invalid identifier").finish()
        }
    }

    static void unlink(String s) {
        Config.current().getLinks().remove(s)
        // values().remove drops a single mapping whose value equals s. This lets an id be unlinked
        // by its target as well as by its alias name.
        Config.current().getLinks().values().remove(s)
        Config.store()
    }

    /**
     * Aliases are followed recursively. For example, with links {"build": "ab_tool"},
     * resolve("build") calls resolve("ab_tool"), which finds the script with owner "ab" and id
     * "tool". It returns null when no script matches.
     */
    static Script resolve(String id) {
        def res = Config.current().links.get(id)
        if (res == null) {
            // Either "owner_id" or the hash of owner and id
            if (id.contains("_")) {
                // Only the first two pieces are compared, so for "a_b_c" the owner is "a" and the
                // id is "b".
                def spl = id.split("_")
                return Config.current().scripts.find {s ->
                    s.getOwner() == spl[0] && s.getId() == spl[1]
                }
            } else {
                // Each script's hash is computed and compared in turn until one equals id.
                return Config.current().scripts.find {s ->
                    id == Digest.hash(s.getOwner(), s.getId())
                }
            }
        } else {
            return resolve(res)
        }
    }

    static void run(String id, List parameters) {
        Script script = resolve(id)

        Msg.of("snip.script").header([], "Run a script")
                .row([], "Resolve and run a script")
                .empty()
                .finish()

        if (script == null) {
            Msg.of("snip.script").print([], Level.FAILURE, "Unable to find", id, "in config")
                    .empty([])
                    .title([], "No script found")
                    .row([], "Review your repositories and update the scripts with <snip script update>")
                    .finish()
            System.exit(1)
        }

        // A null or missing clone directory is handled the same way as a failure below.
        File cloneTarget = Git.clone(script)

        if (cloneTarget == null || !cloneTarget.exists()) {
            Msg.of("snip.script").print([], Level.FAILURE, "Unable to clone")
                    .empty()
                    .title([], "Unable to clone the snippet repository")
                    .row([], "Take this log and open a bug report")
                    .finish()
            System.exit(1)
        }

        def main = new File(cloneTarget, "main.groovy")

        if (!main.exists()) {
            Msg.of("snip.script").print([], Level.FAILURE, "Unable to find main.groovy")
                .empty()
                .title([], "Unable to find main")
                .row([], "Please contact \"" + script.owner + "\"")
                .finish()
            System.exit(1)
        }

        // The clone directory is registered with Shell before main.groovy is run.
        Shell.add(cloneTarget)
        Shell.run(main, parameters)
        System.exit(0)
    }

    static void update(String filter) {
        // The whole list is replaced, and links are left untouched. An alias whose target is no
        // longer listed then resolves to null.
        Config.current().setScripts(BitBucket.list(filter))
        Config.store()
    }

    static void search(String query, Integer limit, boolean reverse) {
        Msg.of("snip.script").header([], "Search for a script")
                .row([], "List of all found scripts with \"" + query + "\" as query")
                .empty([])
                .finish()

        def count = 0
        // The tree keys keep similarity scores sorted ascending, and scripts with equal scores
        // stay in insertion order.
        def (all, bySimilarity) = [Config.current().scripts.size(), MultimapBuilder.treeKeys().arrayListValues().build()]
        Msg.of("snip.script").print([], Level.INFO, "Calculating similarity for", all, "elements, this may take some seconds").finish()
        Config.current().scripts.each {s ->
            if (count % 10 == 0) {
                // A progress line is printed before the 1st, 11th, 21st script, and so on.
                Msg.of("snip.script").print(Level.INFO, "Calculated", count, "of", all)
            }
            Double sim = jaccard.similarity(s.title, query)
            // Scripts with zero similarity are dropped, so fewer than limit rows may be shown.
            if (sim != 0) {
                bySimilarity.put(sim, s)
            }
            count++
        }

        // Keys ascend, so the last entries are the most similar ones
        Collection entries = bySimilarity.entries().collect().takeRight(limit)
        // With scores 0.2, 0.5, 0.9 and limit 2, takeRight keeps 0.5 and 0.9. Reversing puts 0.9
        // first.
        if (reverse) {
            entries = entries.reverse()
        }

        def msg = Msg.of("snip.script")
        msg.empty().title([], "HashId", "Title", "Id", "Owner")
        entries.each { Map.Entry<Double, Script> e ->
            msg.row([], e.value.hashId, e.value.title, e.value.id, e.value.owner)
        }
        msg.finish()

    }

    static void ls(String filter, Boolean reverse) {
        Msg.of("snip.script").header([], "List scripts")
                .row([], "List of all found scripts with \"" + filter + "\" as filter")
                .empty([])
                .finish()
        // find() matches the filter anywhere in a title, not only against the whole title.
        Pattern pattern = new Pattern(filter)
        def msg = Msg.of("snip.script").empty().title([], "HashId", "Title", "Id", "Owner")
        List scripts = Config.current().scripts.findAll {s ->
            pattern.matcher(s.title).find()
        }.collect()
        if (reverse) {
            scripts = scripts.reverse()
        }
        scripts.each {s ->
            msg.row([], s.getHashId(), s.title, s.id, s.owner)
            // A second row shows the script's location under the configured snippetpoint.
            msg.row([], Config.current().snippetpoint + s.owner + "/" + s.id)
        }
        msg.finish()

    }

    static void info(String id) {
        Script script = resolve(id)
        def msg = Msg.of("snip.script")
        if (script != null) {
            msg.header([], "Show info")
                    .row([script.owner.endsWith("s")], "Show information about " + script.owner + "" + script.id)
                    .row([!script.owner.endsWith("s")], "Show information about " + script.owner + "'s" + script.id)
                    .empty([])
            msg.title([], "HashId", "Title", "Id", "Owner").row([], script.getHashId(), script.title, script.id, script.owner).empty()

            msg.title([], "Alternative id's")
            def (full, hashed) = [script.getFullId(), script.getHashId()]
            // Only links that point directly at the full or hashed id are listed. An alias that
            // points at another alias is not included.
            Config.current().links.findAll {e ->
                [full, hashed].contains(e.value)
            }.each {e ->
                msg.row([], e.key)
            }

            msg.empty().print([], Level.INFO, "Visit " + Config.current().snippetpoint + "" + script.owner + "/" + script.id + " for more information").finish()

        } else {
            msg.print([], Level.FAILURE, "Unable to find", id, "in config")
                    .empty([])
                    .title([], "No script found")
                    .row([], "Review your repositories and update the scripts with <snip script update>")
                    .finish()
        }
    }

    static boolean require(String id) {
        Script script = resolve(id)
        if (script == null) {
            Msg.of("snip.script").print([], Level.FAILURE, "Unable to find", id, "in config").finish()
            return false
        }
        File dir = Git.clone(script)
        // The clone is added to the shell's class loader so that later scripts can use its
        // classes; false is returned only when the id does not resolve.
        Shell.classLoader.addClasspath(dir.getPath())
        Msg.of("snip.script").print([], Level.DEBUG, "Successfully added", script.getFullId(), "to runtime")
        return true
    }

}
