/*
 * Stand-in for the BitBucket snippets API, for tests and tries on this machine, which cannot reach
 * BitBucket. It serves the snippets kept beside it in snippets/<owner>/<id>/ (a title file and a
 * main.groovy): at start each folder becomes a Git repository in a temp folder, whose file URI is
 * the snippet's https clone link. GET <path>/<owner> answers that owner's snippets as JSON pages of
 * at most two entries, with next while pages remain. Start:
 *   java -cp target/snip-1.0.0.jar groovy.ui.GroovyMain stubs/BitBucketStub.groovy PORT
 */
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.eclipse.jgit.api.Git

int port = args ? args[0] as int : 8990
int pageSize = 2
def snippets = new File(new File(getClass().protectionDomain.codeSource.location.toURI()).parentFile, "snippets")
def repos = File.createTempDir()

Map<String, List<Map>> owners = [:]
snippets.eachDir { owner ->
    owners[owner.name] = owner.listFiles().findAll { it.directory }.sort { it.name }.collect { snippet ->
        def repo = new File(repos, owner.name + "/" + snippet.name)
        repo.mkdirs()
        snippet.eachFile { f -> new File(repo, f.name).bytes = f.bytes }
        def git = Git.init().setDirectory(repo).call()
        git.add().addFilepattern(".").call()
        git.commit().setMessage(snippet.name).setAuthor(owner.name, owner.name + "@localhost")
                .setCommitter(owner.name, owner.name + "@localhost").call()
        git.close()
        [id   : snippet.name, title: new File(snippet, "title").text.trim(), owner: [username: owner.name],
         links: [clone: [[name: "https", href: "file://" + repo.absolutePath]]]]
    }
}

def server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)
server.createContext("/") { exchange ->
    def path = exchange.requestURI.path
    def query = exchange.requestURI.query
    int page = query?.startsWith("page=") ? query.substring(5) as int : 1
    def all = owners[path.substring(path.lastIndexOf("/") + 1)] ?: []
    def values = all.drop((page - 1) * pageSize).take(pageSize)
    def body = [values: values, pagelen: pageSize, size: all.size()]
    if (page * pageSize < all.size()) body.next = "http://127.0.0.1:" + port + path + "?page=" + (page + 1)
    byte[] bytes = new Gson().toJson(body).getBytes("UTF-8")
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(200, bytes.length)
    exchange.responseBody.withStream { it.write(bytes) }
}
server.start()
println("BitBucket stand-in listening on 127.0.0.1:" + port)
