/*
 * Before any test, one shared script under a temp home is pointed at the stub server's port, given
 * the owners alice and bob, and updated once, so its config lists every snippet. Each test then
 * copies that script into its own temp folder with script() and runs commands on the copy through
 * run(). Tests must call script() before run(), and they must not change the shared script.
 */
package com.github.sollalia.snip

import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The script jobs, against the BitBucket stand-in of stubs/ started on a free port */
class ScriptsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    /**
     * Kept so the stub process can be destroyed after all tests.
     */
    static Process stub
    /**
     * Outlives the per-test folders and is deleted in stopStub.
     */
    static File home = File.createTempDir()
    static File updated

    @BeforeClass
    static void startStub() {
        // Binding port 0 lets the system pick a free port, which is then given to the stub.
        int port = new ServerSocket(0).withCloseable { it.localPort }
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "groovy.ui.GroovyMain", "stubs/BitBucketStub.groovy", port as String).redirectErrorStream(true).start()
        // Blocks until the stub prints its first line, so no request comes before it listens.
        assert new BufferedReader(new InputStreamReader(stub.inputStream)).readLine().contains("listening")
        updated = Child.script(home, "stubs/snip.groovy")
        // Swaps the stub's default port 8990 for the free one. The first { opens the config
        // object, so the owners become its first key.
        updated.text = updated.text.replace("8990", port as String).replace("{", '{"repositories": ["alice", "bob"], ')
        Child.run(home, updated, "script", "update")
    }

    @AfterClass
    static void stopStub() {
        stub.destroy()
        home.deleteDir()
    }

    File script() {
        return Child.script(tmp.root, updated.path)
    }

    /**
     * Always runs snip.groovy in the test's own folder, so script() must have put it there first.
     */
    String run(String... args) {
        return Child.run(tmp.root, new File(tmp.root, "snip.groovy"), args)
    }

    @Test
    void updateReadsEveryPageAndFilters() {
        // Entries read owner|id|title. The stub serves two entries a page, so alice|3 appears only
        // if the next page was fetched.
        assert ["alice|1|hello", "alice|2|math", "alice|3|counter", "bob|1|uses"].every { updated.text.contains(it) }
        def filtered = script()
        // With -f, update keeps only titles matching the regex, here only alice's math library.
        run("script", "update", "-f", "^math")
        assert filtered.text.contains("alice|2|math") && !filtered.text.contains("hello") && !filtered.text.contains("bob|1")
    }

    @Test
    void lsFiltersAndReverses() {
        script()
        def rows = run("script", "ls", "-f", "count|hello").readLines()
        // Both matching rows start with a hash id of six or more word characters, followed by the
        // title, the id and the owner.
        assert rows.findAll { it =~ /^ +\w{6,} +(hello printer|counter store) +\d +alice$/ }.size() == 2
        assert !rows.any { it.contains("math") }
        assert rows.contains("    https://bitbucket.org/snippets/alice/3")
        def reversed = run("script", "ls", "-f", "count|hello", "--reverse", "true")
        assert reversed.indexOf("counter store") < reversed.indexOf("hello printer")
        // Without --reverse, hello printer (id 1) comes before counter store (id 3); with it, the
        // order flips.
        assert rows.join("\n").indexOf("hello printer") < rows.join("\n").indexOf("counter store")
    }

    @Test
    void searchShowsTheMostSimilarUpToTheLimit() {
        script()
        def out = run("script", "search", "math library", "-l", "2", "--reverse", "true")
        // The limit of 2 leaves only the two titles closest to the query.
        assert out.indexOf("math library") < out.indexOf("uses math library")
        assert !out.contains("hello printer") && !out.contains("counter store")
    }

    @Test
    void infoShowsTheScriptOrSaysItIsUnknown() {
        script()
        // Ids are owner_number, so alice_2 is the math library snippet.
        assert run("script", "info", "-i", "alice_2") =~ /\w+ +math library +2 +alice/
        assert run("script", "info", "-i", "nope").contains("Unable to find nope in config")
    }

    @Test
    void linkStoresNamesAndRefusesUnderscore() {
        def script = script()
        def out = run("script", "link", "-i", "alice_1", "hi", "bad_name")
        // Each name after the id is linked on its own; the name holding an underscore is refused
        // and not saved.
        assert out.contains("Successfully linked hi as alice_1") && out.contains("Invalid identifier")
        assert script.text =~ /"hi": "alice_1"/ && !script.text.contains("bad_name")
        assert run("script", "info", "-i", "hi").readLines().contains("    hi")
    }

    @Test
    void runByHashIdFromLs() {
        script()
        // Takes the hash id from the first column of the hello printer row.
        def hash = (run("script", "ls", "-f", "hello") =~ /(?m)^ +(\w+) +hello printer/)[0][1]
        // Words after - go to the snippet, -x included, which must not be read as a snip option.
        assert run("script", "run", "-i", hash, "-", "world", "-x").contains("hello world -x from snip 1.0.0")
        assert run("script", "run", "-i", "nope", "-", "a").contains("Unable to find nope in config")
        def out = run("script", "run", "-i", "bob_2")
        // A snippet without main must end with status 1 and a message, not a stack trace.
        assert out.contains("Unable to find main") && !out.contains("Exception") && Child.status == 1
    }

    @Test
    void runByName() {
        script()
        // A known id as the first word runs that snippet, with the remaining words as its args.
        assert run("alice_2", "5").contains("twice 5 is 10")
        assert Child.status == 0
    }

    @Test
    void requirePutsAnotherSnippetOnTheClassPath() {
        script()
        // bob_1 requires alice_2 and loads MathLib from it, so 21 doubles to 42.
        assert run("bob_1").contains("twice 21 is 42")
    }
}
