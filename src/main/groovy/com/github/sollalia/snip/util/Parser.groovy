/*
 * Builds one argparse4j parser for the snip command line when the class loads, with three command
 * groups (man, script and repo) and their subcommands. Each subcommand sets an "operation" default
 * holding its dotted path, such as "script.run", which the parsed Namespace carries back to the
 * caller. The static parse method turns the raw arguments into that Namespace and ends the process
 * on any parse error, so callers never get a failed result back.
 */
package com.github.sollalia.snip.util

import net.sourceforge.argparse4j.ArgumentParsers
import net.sourceforge.argparse4j.inf.ArgumentParser
import net.sourceforge.argparse4j.inf.ArgumentParserException
import net.sourceforge.argparse4j.inf.Namespace

class Parser {

    static ArgumentParser parser

    static {

        // Forces English so that the help and error texts argparse4j generates do not depend on
        // the machine's locale.
        Locale.setDefault(Locale.ENGLISH)

        parser = ArgumentParsers.newFor("snip").build().defaultHelp(false)

        // Holds every parser node under its dotted path, such as "man.install", so each node can
        // be looked up by the same name its operation default uses.
        def sp = new HashMap()

        sp["man"] = parser.addSubparsers().addParser("man")

        sp["man.install"] = sp["man"].addSubparsers().addParser("install")
                .setDefault("operation", "man.install")
                .description("Install snip to your system and add the snip shortcut to your terminals")

        // Defaults to an empty string, so --dir is never null when it is omitted.
        sp["man.install"].addArgument("-d","--dir")
                .setDefault("")

        sp["man.exec"] = sp["man"].addSubparsers().addParser("exec")
                .setDefault("operation", "man.exec")
                .description("Run some groovy code directly")
        // nargs "*" collects zero or more words into a list, so code with spaces can be passed
        // without quoting.
        sp["man.exec"].addArgument("code").nargs("*").type(String)

        sp["man.info"] = sp["man"].addSubparsers().addParser("info")
                .setDefault("operation", "man.info")
                .description("Print some information about this program")

        sp["script"] = parser.addSubparsers().addParser("script")

        sp["script.ls"] = sp["script"].addSubparsers().addParser("ls")
                .setDefault("operation", "script.ls")
        // Config.current() is read once in this static block, so the config must be loadable
        // before Parser is first used, and later config changes do not reach these defaults.
        sp["script.ls"].addArgument("-f","--filter")
                .setDefault(Config.current().defaultFilter)
                .help("Use some regex pattern to filter the results")
        // With type Boolean the flag takes a value, as in "--reverse true", and is not a bare
        // switch.
        sp["script.ls"].addArgument("-run","--reverse")
                .type(Boolean)
                .setDefault(false)
                .help("Show the table in reversed order")

        sp["script.update"] = sp["script"].addSubparsers().addParser("update")
                .setDefault("operation", "script.update")
        sp["script.update"].addArgument("-f","--filter")
                .setDefault(Config.current().defaultFilter)
                .help("Use some regex pattern to filter the results")

        sp["script.search"] = sp["script"].addSubparsers().addParser("search")
                .setDefault("operation", "script.search")
        // nargs "?" makes the query optional, and an omitted query becomes an empty string.
        sp["script.search"].addArgument("query").nargs("?")
                .setDefault("")
                .help("Query to search")
        // An omitted limit keeps whatever value the config holds.
        sp["script.search"].addArgument("-l","--limit")
                .type(Integer)
                .setDefault(Config.current().searchViewLimit)
                .help("Limit of elements to show")
        sp["script.search"].addArgument("-run","--reverse")
                .type(Boolean)
                .setDefault(false) //TODO maybe use default from config?
                .help("Show the table in reversed order")

        sp["script.run"] = sp["script"].addSubparsers().addParser("run")
                .setDefault("operation", "script.run")
                .description("Run a script with arguments")
        sp["script.run"].addArgument("-i","--id")
                .required(true)
                .help("Id of a script")
        // With "--" in front, every later word lands here as a positional argument, even ones that
        // start with a dash.
        sp["script.run"].addArgument("args").nargs("*")
                .help("All args for the script, use - in front of them")

        sp["script.info"] = sp["script"].addSubparsers().addParser("info")
                .setDefault("operation", "script.info")
                .description("Show all available information about a script")
        sp["script.info"].addArgument("-i","--id")
                .required(true)
                .help("Id of a script")

        sp["script.link"] = sp["script"].addSubparsers().addParser("link")
                .setDefault("operation", "script.link")
                .description("Create a name link to a script")
        sp["script.link"].addArgument("-i","--id")
                .required(true)
                .help("Id of a script")
        sp["script.link"].addArgument("alternatives").nargs("*")
                .required(true)
                .help("A list of alternative names")

        // The repo group also sets its own operation, so "repo" appears as the operation value
        // when no deeper subcommand sets one.
        sp["repo"] = parser.addSubparsers().addParser("repo")
                .setDefault("operation", "repo")

        sp["repo.add"] = sp["repo"].addSubparsers().addParser("add")
                .setDefault("operation", "repo.add")
                .description("Add a BitBucket user to local storage")
        sp["repo.add"].addArgument("name").nargs("?")
                .help("Username of a BitBucket user")

        sp["repo.rm"] = sp["repo"].addSubparsers().addParser("rm")
                .setDefault("operation", "repo.rm")
                .description("Remove a BitBucket user from local storage")
        sp["repo.rm"].addArgument("name").nargs("?")
                .help("Username of a repository owner")

        sp["repo.ls"] = sp["repo"].addSubparsers().addParser("ls")
                .setDefault("operation", "repo.ls")
                .description("List all local stored BitBucket users")

    }

    /**
     * Prints only the help for the top-level parser, not for each subcommand.
     */
    static void help() {
        parser.printHelp()
    }

    /**
     * Given "run -i 3 - -x", the lone "-" is rewritten to "--", so "-x" reaches the script's args
     * and is not read as an unknown option.
     */
    static Namespace parse(String... args) {

        // A lone "-" becomes "--", so everything after it is taken as positional arguments
        int p = args.findIndexOf { e -> e == '-' }
        if (p >= 0) {
            // Only the first lone "-" is replaced, and the change is written into the caller's
            // array.
            args[p] = '--'
        }

        try {
            return parser.parseArgs(args)

        } catch (ArgumentParserException e) {
            // Prints the argparse4j error message together with the usage before the process exits
            // with status 1.
            parser.handleError(e)
            System.exit(1)
        } catch (Exception e) {
            e.printStackTrace()
            System.exit(1)
        }

        // Reached only if System.exit returns without ending the process.
        return null
    }

}
