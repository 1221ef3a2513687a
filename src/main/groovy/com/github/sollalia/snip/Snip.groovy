/*
 * Static facade that scripts can call, forwarding linking, requiring, version, config and database
 * access to Scripts, Config and DB without adding state of its own.
 */
package com.github.sollalia.snip

import com.github.sollalia.snip.function.Scripts
import com.github.sollalia.snip.util.Config
import com.github.sollalia.snip.util.DB

/**
 * Snip API
 *
 * Provides api methods to access internal functions
 */
class Snip {

    /**
     * Links a reference to an id
     *
     * @param ref
     * @param id
     */
    static void link(String ref, String id) {
        Scripts.link(id, ref)
    }

    /**
     * Removes an existing link
     *
     * @param ref reference
     */
    static void unlink(String ref) {
        Scripts.unlink(ref)
    }

    /**
     * Returns the current
     * shell version
     */
    static String version() {
        // Reads the static version field, so no config needs to be loaded.
        return Config.version
    }

    /**
     * Requires another script
     *
     * @param id
     */
    static boolean require(String id) {
        // Passes through the boolean that Scripts.require returns for this id.
        return Scripts.require(id)
    }

    /**
     * Returns the current config
     * This allows access to the
     * main config
     */
    static Config config() {
        // Relies on Config.init having run, as Main does before any script executes.
        return Config.current()
    }

    /**
     * Returns the database access
     * for a base
     *
     * @param base
     */
    static DB db(String base) {
        // Builds a new DB for each call, so callers needing one handle should keep it.
        return new DB(base)
    }

}
