/*CONFIG
{"endpoint": "http://127.0.0.1:8990/2.0/snippets/"}
CONFIG*/
com.github.sollalia.snip.Main.main(new File(getClass().protectionDomain.codeSource.location.toURI()).path, args)
