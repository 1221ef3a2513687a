/*CONFIG
{}
CONFIG*/
com.github.sollalia.snip.Main.main(new File(getClass().protectionDomain.codeSource.location.toURI()).path, args)
