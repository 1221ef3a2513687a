/*
 * Turns pattern strings into rule lists, and pairs an allowed list with a disallowed list into a
 * ScriptSecurityManager.
 */
package com.github.sollalia.snip.security

class SecurityParser {

    static SecurityRuleList parse(List<String> entries) {
        // A null list yields null rather than an empty rule list.
        if (entries == null) return null
        return new SecurityRuleList(entries.collect { e -> new SecurityRule(e) })
    }

    static ScriptSecurityManager parse(List<String> allowed, List<String> disallowed) {
        return new ScriptSecurityManager(SecurityParser.parse(allowed), SecurityParser.parse(disallowed))
    }

}
