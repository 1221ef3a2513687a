/*
 * Tests repo add, rm and ls against a fresh script copy. Each test checks the printed line and the
 * repositories list saved in the script's config.
 */
package com.github.sollalia.snip

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ReposTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    @Test
    void addRefusesANameAlreadyThere() {
        def script = Child.script(tmp.root)
        assert Child.run(tmp.root, script, "repo", "add", "alice").contains("Added repository")
        // The name becomes the only entry of the repositories array.
        assert script.text =~ /"repositories": \[\s*"alice"\s*\]/
        // Adding the same name again is refused rather than duplicated.
        assert Child.run(tmp.root, script, "repo", "add", "alice").contains("it already exists")
    }

    @Test
    void rmRemovesAndSaysWhenUnknown() {
        def script = Child.script(tmp.root)
        Child.run(tmp.root, script, "repo", "add", "alice")
        assert Child.run(tmp.root, script, "repo", "rm", "alice").contains("Removed repository")
        assert !script.text.contains('"alice"')
        // A name not in the list is reported, quoted, instead of being removed.
        assert Child.run(tmp.root, script, "repo", "rm", "bob").contains('Unable to find "bob" in config')
    }

    @Test
    void lsShowsEachOwnerWithProfile() {
        def script = Child.script(tmp.root)
        Child.run(tmp.root, script, "repo", "add", "alice")
        // Each owner is listed beside a bitbucket.org profile link built from its name.
        assert Child.run(tmp.root, script, "repo", "ls") =~ /alice +https:\/\/bitbucket\.org\/alice/
    }
}
