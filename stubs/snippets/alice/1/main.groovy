println("hello " + args.join(" ") + " from snip " + Snip.version())
