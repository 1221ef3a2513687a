println("twice " + args[0] + " is " + MathLib.twice(args[0] as int))
