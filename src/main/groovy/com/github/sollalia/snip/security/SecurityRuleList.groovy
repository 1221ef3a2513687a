/*
 * Holds rules as a plain ArrayList; matching stops at the first rule that finds its pattern, and
 * an empty list never matches.
 */
package com.github.sollalia.snip.security

class SecurityRuleList extends ArrayList<SecurityRule> {
    SecurityRuleList() {
        super()
    }

    SecurityRuleList(Collection<? extends SecurityRule> c) {
        super(c)
    }

    // true if any rule in the list matches the given string
    boolean matches(String s) {
        return find { r -> r.matches(s) } != null
    }
}
