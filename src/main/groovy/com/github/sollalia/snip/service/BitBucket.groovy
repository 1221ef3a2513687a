/*
 * Collects snippet scripts from a paged JSON HTTP endpoint for each configured repository owner,
 * keeping only entries whose title matches a regular expression. The one-argument list walks the
 * repositories from Config and merges the results of the two-argument list. That method fetches
 * the first page, follows each page's next link, then builds a Script for every https clone link
 * of every matching entry. Progress is printed through Msg at INFO level.
 */
package com.github.sollalia.snip.service

import com.github.sollalia.snip.function.Script
import com.github.sollalia.snip.util.Config
import com.github.sollalia.snip.util.message.Level
import com.github.sollalia.snip.util.message.Msg
import com.mashape.unirest.http.Unirest
import jregex.Pattern
import org.json.JSONObject

class BitBucket {

    static List<Script> list(String filter) {
        List<Script> scripts = []
        Config.current().getRepositories().each { r ->
            Msg.of("snip.script").print([], Level.INFO, "Loading content for \"" + r + "\"").finish()
            scripts.addAll(list(r, filter))
        }
        return scripts
    }

    static List<Script> list(String username, String filter) {
        // The filter is matched with find, so it can hit anywhere in a title, not only the whole
        // title.
        def p = new Pattern(filter)

        def nodes = []
        def page = Unirest.get(Config.current().endpoint + username).asJson().body
        page.getObject().getJSONArray("values").forEach { e -> nodes.add(e as JSONObject) }

        def loaded = page.getObject().getJSONArray("values").length()
        // Without a size field the total falls back to the first page's length.
        def total = page.getObject().has("size") ? page.getObject().getInt("size") : loaded
        Msg.of("snip.script").print([], Level.INFO, "Loaded", loaded, "of", total.toString()).finish()

        // follow the "next" links until all pages are loaded
        while (page.object.has("next")) {
            page = Unirest.get(page.object.getString("next")).asJson().body
            page.getObject().getJSONArray("values").forEach { e -> nodes.add(e as JSONObject) }

            loaded += page.getObject().getJSONArray("values").length()
            Msg.of("snip.script").print([], Level.INFO, "Loaded", loaded, "of", total.toString()).finish()
        }
        List<Script> scripts = []
        // Entries lacking title or id are dropped before matching, so these getString calls find
        // both keys.
        nodes.findAll() { e -> e != null && e instanceof JSONObject && e.keySet().containsAll(["title", "id"]) }.findAll() { JSONObject e -> p.matcher(e.getString("title")).find() }.each { JSONObject e ->
            def title = e.getString("title")
            def id = e.getString("id")
            def owner = e.getJSONObject("owner").getString("username")
            // An entry with two https clone links yields two Scripts; with none it yields no
            // Script.
            e.getJSONObject("links").getJSONArray("clone").findAll() { o -> o != null && o instanceof JSONObject && o.keySet().containsAll(["name", "href"]) && o.getString("name") == "https" }.each { JSONObject o ->
                def s = new Script(owner, id, title, o.getString("href"))
                scripts.add(s)
            }
        }
        return scripts
    }
}
