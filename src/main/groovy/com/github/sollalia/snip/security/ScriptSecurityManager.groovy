/*
 * A SecurityManager that checks access against two rule lists, refusing any target that misses the
 * allowed list or matches the disallowed list. Files become their absolute path, classes their
 * name, and anything else its toString. Exec, property and print-job checks are decided by the
 * Runtime or System class name, not by their arguments. Some checks have empty bodies and pass
 * everything, and checkPermission refuses only "setSecurityManager".
 */
package com.github.sollalia.snip.security

import java.security.Permission

class ScriptSecurityManager extends SecurityManager {

    SecurityRuleList allowed
    SecurityRuleList disallowed

    /**
     * Set once when the class is initialized, to the thread that loads it.
     */
    static Thread main = Thread.currentThread()

    ScriptSecurityManager(final SecurityRuleList allowed, final SecurityRuleList disallowed) {
        this.allowed = allowed == null ? new SecurityRuleList() : allowed
        this.disallowed = disallowed == null ? new SecurityRuleList() : disallowed
        // With no allowed list passed, a ".*" rule is added, so every target passes unless the
        // disallowed list matches it.
        if (allowed == null) this.allowed.add(new SecurityRule(".*"))
    }

    ScriptSecurityManager() {
        super()
    }

    void check(def target) {
        def s = null
        if (target instanceof File) {
            s = target.getAbsolutePath()
        } else if (target instanceof Class) {
            s = target.getName()
        } else {
            s = target.toString()
        }
        // The disallowed list wins, so a target matching both lists is refused.
        if ((!allowed.matches(s) || disallowed.matches(s))) {
            println("DISALLOWED")
            throw new SecurityException("Access denied: " + s)
        }

    }

    @Override
    void checkExit(int status) {
    }

    @Override
    void checkExec(String cmd) {
        // Every command is checked as "java.lang.Runtime", so the rules allow or refuse exec as a
        // whole.
        check(Runtime.class)
    }



    @Override
    void checkLink(String lib) {
        check(lib)
    }

    @Override
    void checkRead(FileDescriptor fd) {
    }

    @Override
    void checkRead(String file) {
        check(file)
    }

    @Override
    void checkRead(String file, Object context) {
        check(file)
    }

    @Override
    void checkWrite(FileDescriptor fd) {
    }

    @Override
    void checkWrite(String file) {
        check(file)
    }

    @Override
    void checkDelete(String file) {
        check(file)
    }

    @Override
    void checkConnect(String host, int port) {
        check(host)
    }

    @Override
    void checkConnect(String host, int port, Object context) {
        check(host)
    }

    @Override
    void checkListen(int port) {
        // Listening is checked as ":" plus the port, such as ":8080". Accept uses "host:port".
        check(":" + port)
    }

    @Override
    void checkAccept(String host, int port) {
        check(host + ":" + port)
    }

    @Override
    void checkMulticast(InetAddress maddr) {
        check(maddr.hostAddress)
    }

    @Override
    void checkPropertiesAccess() {
        check(System.class)
    }

    @Override
    void checkPropertyAccess(String key) {
        check(System.class)
    }

    @Override
    void checkPrintJobAccess() {
        check(System.class)
    }

    @Override
    void checkPackageAccess(String pkg) {
        check(pkg)
    }

    @Override
    void checkPackageDefinition(String pkg) {
        check(pkg)
    }

    @Override
    void checkSetFactory() {
    }

    @Override
    void checkSecurityAccess(String target) {
    }

    @Override
    ThreadGroup getThreadGroup() {
        // When this returns null, new threads fall back to their creating thread's group.
        return null
    }

    @Override
    Object getSecurityContext() {
        return null
    }

    @Override
    void checkPermission(Permission perm) {
        // Every other permission passes. The overridden file, network and package checks call
        // check directly, not this method.
        if (perm.name == "setSecurityManager") throw new SecurityException("Access denied: " + perm.name)
    }

    @Override
    void checkPermission(Permission perm, Object context) {
        checkPermission(perm)
    }

    @Override
    void checkCreateClassLoader() {
    }

    @Override
    void checkAccess(Thread t) {
    }

    @Override
    void checkAccess(ThreadGroup g) {
    }
}
