/*
 * Runs Groovy scripts, from text or from a file with arguments, through one shared class loader
 * and compiler configuration, so every script can use Snip without importing it and sees any
 * classpath entries added before the run.
 */
package com.github.sollalia.snip.util

import com.github.sollalia.snip.Snip
import org.codehaus.groovy.control.CompilerConfiguration
import org.codehaus.groovy.control.customizers.ImportCustomizer

/**
 * This classes main purpose is to execute Groovy scripts with a shared class loader
 * and a compiler configuration that imports Snip.
 */

class Shell {

    /**
     * Shared by every run, so classpath entries added through add reach all later scripts.
     */
    static GroovyClassLoader classLoader = new GroovyClassLoader()

    static ImportCustomizer importCustomizer = new ImportCustomizer()
    static CompilerConfiguration configuration = new CompilerConfiguration()

    static String id

    static {
        // Aliases the short name Snip to the Snip class for each compiled script.
        importCustomizer.addImport("Snip", Snip.class.getName())
        configuration.addCompilationCustomizers(importCustomizer)
    }

    static void add(File file) {
        classLoader.addClasspath(file.path)
    }

    static void add(String path) {
        classLoader.addClasspath(path)
    }

    static void run(String script) {
        // A new shell each call, so variables from one script never leak into the next.
        GroovyShell shell = new GroovyShell(classLoader, configuration)
        shell.evaluate(script)
    }

    static void run(File main, List<String> args) {
        // Binding exposes the list to the script as its args variable.
        Binding binding = new Binding(args as String[])
        GroovyShell shell = new GroovyShell(classLoader, binding, configuration)
        shell.evaluate(main)
    }


}
