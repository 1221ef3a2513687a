/*
 * Checks the manager that SecurityParser.parse builds from an allowed list and a disallowed list
 * of regexes. The manager's check refuses a target by throwing SecurityException.
 */
package com.github.sollalia.snip.security

import org.junit.Test

import static org.junit.Assert.assertThrows

class SecurityParserTest {

    /**
     * No allowed list; the disallowed patterns are matched against file paths, classes and strings
     * alike.
     */
    def manager = SecurityParser.parse(null, ["^/etc/", "Runtime", "evil"])

    boolean refused(def target) {
        try {
            manager.check(target)
            return false
        } catch (SecurityException e) {
            return true
        }
    }

    @Test
    void disallowedTargetsAreRefused() {
        assert refused(new File("/etc/passwd"))
        // The class is matched through its name, which contains Runtime.
        assert refused(Runtime)
        assert refused("evil.example")
        assert !refused(new File("/tmp/x"))
        assert !refused(String)
        assert !refused("good.example")
    }

    @Test
    void allowedListRestrictsAndSandboxStays() {
        manager = SecurityParser.parse(["^/tmp/"], null)
        // With only an allowed list, any file outside it is refused.
        assert refused(new File("/etc/x"))
        assert !refused(new File("/tmp/x"))
        // The manager also refuses setSecurityManager, so code cannot replace it.
        assertThrows(SecurityException) { manager.checkPermission(new RuntimePermission("setSecurityManager")) }
    }

    @Test
    void noDisallowedListAllowsAll() {
        // With both lists null, check must not throw.
        SecurityParser.parse(null, null).check("evil")
    }
}
