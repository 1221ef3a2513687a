def db = Snip.db("counter.runs")
int runs = (db.get(Map)?.runs ?: 0) as int
db.store([runs: runs + 1])
println("runs " + (runs + 1))
