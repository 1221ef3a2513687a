// alice's math library comes on the class path through Snip.require
assert Snip.require("alice_2")
println("twice 21 is " + getClass().classLoader.loadClass("MathLib").twice(21))
