/*
 * Runs Groovy text that calls the Snip API through man exec in a child JVM, then checks the output
 * and the saved config.
 */
package com.github.sollalia.snip

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The Snip API, called from Groovy text run with man exec */
class SnipTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    @Test
    void linkUnlinkVersionAndDb() {
        def script = Child.script(tmp.root)
        // The second run reads back what this run stored, so db data must persist between runs.
        def out = Child.run(tmp.root, script, "man", "exec",
                'Snip.link("x", "alice_1"); Snip.db("a.b").store([k: "v"]); println("version " + Snip.version())')
        assert out.contains("version 1.0.0")
        assert script.text =~ /"x": "alice_1"/
        out = Child.run(tmp.root, script, "man", "exec", 'println(Snip.db("a.b").get(Map)); Snip.unlink("x")')
        assert out.contains("[k:v]")
        assert !script.text.contains('"x"')
    }

    @Test
    void requireOfAnUnknownIdSaysSo() {
        def out = Child.run(tmp.root, Child.script(tmp.root), "man", "exec", 'println(Snip.require("nobody_9"))')
        // require prints that the id is missing and returns false.
        assert out.contains("Unable to find nobody_9 in config") && out.contains("false")
    }

    @Test
    void dbNeedsAFullName() {
        // A db name without a dot is refused.
        assert Child.run(tmp.root, Child.script(tmp.root), "man", "exec", 'Snip.db("nodot")')
                .contains("Please use a full qualified name")
    }
}
