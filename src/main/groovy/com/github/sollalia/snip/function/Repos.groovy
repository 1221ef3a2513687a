/*
 * Keeps the list of repository names held by Config.current() and lets the user list, remove and
 * add names. Each change is saved with Config.store() and reported through a Msg builder. Each
 * title or row is given the outcome flag, or its negation, in a list.
 */
package com.github.sollalia.snip.function

import com.github.sollalia.snip.util.Config
import com.github.sollalia.snip.util.message.Level
import com.github.sollalia.snip.util.message.Msg

class Repos {


    static void ls() {
        Msg msg = Msg.of("repo.ls")
        msg.title([], "Current Repositories")
                .row([], "A list of all current stored repos")
                .empty()
                .title([], "Name", "Profile")
        // The profile column joins the main point and the name as strings, so a main point "/p/"
        // and a name "a" give "/p/a".
        Config.current().getRepositories().each { s ->
            msg.row([], s, Config.current().getMainpoint() + s)
        }
        msg.finish()
    }

    static void remove(String name) {
        // removeIf drops every entry equal to name, duplicates included, and gives true if any
        // matched.
        boolean removed = Config.current().getRepositories().removeIf {it == name}
        // The store runs even when nothing matched.
        Config.store()
        Msg.of("repo.rm")
                .title([removed], "Removed repository")
                .row([removed], "Successfully removed " + name + " from config")
                .title([!removed], "Unable to remove repository")
                .row([!removed], "Unable to find \"" + name + "\" in config")
                .print([!removed], Level.DEBUG, "\"" + name + "\" was not found")
                .finish()
    }



    static void add(String name) {
        // true when the repository is not stored yet and can be added
        boolean absent = !Config.current().getRepositories().contains(name)
        // The contains check means this method never stores the same name twice.
        if (absent) Config.current().getRepositories().add(name)
        Msg.of("repo.add")
                .title([absent], "Added repository")
                .row([absent], "Successfully added \"" + name + " \"to config")
                .title([!absent], "Unable to add \" " + name + "\" to config, it already exists")
        Config.store()
    }

}
