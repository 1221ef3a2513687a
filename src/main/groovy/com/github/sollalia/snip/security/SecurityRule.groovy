/*
 * Compiles one jregex pattern from a string; a string matches when the pattern occurs anywhere in
 * it.
 */
package com.github.sollalia.snip.security

import jregex.Pattern

class SecurityRule {

    Pattern pattern

    SecurityRule(String pattern) {
        this.pattern = new Pattern(pattern)
    }

    boolean matches(String s) {
        return pattern.matcher(s).find()
    }


    @Override
    String toString() {
        return "SecurityRule{" + "pattern=" + pattern + '}'
    }
}
