/*
 * Runs a copy of the shipped main script in a child JVM whose home and temp folder are a fresh
 * temporary folder. Each test then checks the printed output and what Main wrote back into the
 * script's CONFIG block. The shipped config starts as {}.
 */
package com.github.sollalia.snip

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class MainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    @Test
    void startWritesDefaultsBack() {
        def script = Child.script(tmp.root)
        Child.run(tmp.root, script, "repo", "ls")
        // One run fills the empty config with defaults, and the launcher line below the block must
        // survive the rewrite.
        assert script.text.contains('"searchViewLimit": 10')
        assert script.text.contains('"endpoint": "https://api.bitbucket.org/2.0/snippets/"')
        assert script.text.contains("Main.main(")
    }

    @Test
    void expiredTempIsReplaced() {
        def old = tmp.newFolder("old")
        // Two hours back. The test expects this to count as expired, so afterwards the config
        // names a temp folder, but not this one.
        old.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000)
        def script = Child.script(tmp.root)
        // The shipped config is exactly {}, so this replace sets the whole block.
        script.text = script.text.replace("{}", '{"temp": "' + old.path + '"}')
        Child.run(tmp.root, script, "repo", "ls")
        assert script.text =~ /"temp": "/ && !script.text.contains(old.path)
    }

    @Test
    void missingMainScriptStops() {
        def out = Child.run(tmp.root, new File(tmp.root, "none.groovy"), "repo", "ls")
        assert out.contains("Main script not found")
    }

    @Test
    void debugReadsCommandFromStdin() {
        def script = Child.script(tmp.root)
        script.text = script.text.replace("{}", '{"debug": true}')
        // No arguments are given, so the command arrives as a stdin line, and its repository must
        // still reach the config.
        def out = Child.run(tmp.root, script, "repo add alice\n", [:])
        assert out.contains("DEBUG")
        assert out.contains("Added repository")
        assert script.text.contains('"alice"')
    }

    @Test
    void info() {
        def out = Child.run(tmp.root, Child.script(tmp.root), "man", "info")
        // Msg pads every column but the last to 20 characters, so a name and its value are
        // separated by one or more spaces.
        assert out =~ /Author +Alex Sample/
        assert out =~ /Version +1\.0\.0/
        assert out =~ /SearchViewLimit +10/
        assert out.contains("usage: snip")
    }
}
