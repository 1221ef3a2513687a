/*
 * Tests the man exec and man install commands, each run in a child JVM.
 */
package com.github.sollalia.snip

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ManTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    @Test
    void execRunsTheWordsAsGroovy() {
        // The words after exec run as Groovy, so println and 1+2 together must print 3.
        assert Child.run(tmp.root, Child.script(tmp.root), "man", "exec", "println", "1+2").readLines().contains("3")
    }

    @Test
    void installWritesLauncherAndPathLine() {
        def script = Child.script(tmp.root)
        def env = [HOME: tmp.root.path, PATH: "/usr/bin:/bin"]
        def other = new File(tmp.root, "other")
        // Without -d, install targets .snip under the HOME given in env; with -d, it targets the
        // named folder. Each must copy the script, write an executable groovy launcher and append
        // the folder to PATH in .profile.
        [(new File(tmp.root, ".snip")): [], (other): ["-d", other.path]].each { dir, given ->
            def out = Child.run(tmp.root, script, "", env, (["man", "install"] + given) as String[])
            assert out.contains("Successfully added snip to path")
            assert new File(dir, "snip.groovy").text == script.text
            assert new File(dir, "snip").canExecute()
            assert new File(dir, "snip").text == "groovy " + new File(dir, "snip.groovy").path
            assert new File(tmp.root, ".profile").text.contains("export PATH=\$PATH:" + dir.path)
        }
        // With a PATH entry for snip added, install must report that it is already there.
        env.PATH += ":/opt/snip"
        assert Child.run(tmp.root, script, "", env, "man", "install").contains("snip is already in path")
    }
}
