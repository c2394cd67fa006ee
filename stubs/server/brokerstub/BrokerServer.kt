// Stand-in for the broker's API server, which cannot be had here: an HTTPS server on 127.0.0.1
// that answers the app's paths (Config) from its own in-memory state and the data files in
// stubs/data. Its certificate is made at start-up; trust() lets this JVM accept it, as a device
// would trust the broker's CA. Each area of the app registers its paths in a file of its own.
package brokerstub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/** A request as the paths see it; [user] is the signed-in user of the session cookie, or null. */
class Call(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, List<String>>, val body: ByteArray) {
    var user: JSONObject? = null
    val text get() = String(body, Charsets.UTF_8)
    val form: Map<String, String> by lazy { BrokerServer.params(text) }
    fun json() = if (text.isBlank()) JSONObject() else JSONObject(text)
    fun header(name: String) = headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.firstOrNull()
}

/** An answer: HTTP status, body, content type and extra headers. */
class Reply(val code: Int, val body: ByteArray, val type: String = "application/json") {
    val headers = mutableListOf<Pair<String, String>>()
    fun header(name: String, value: String) = apply { headers.add(name to value) }
}

class BrokerServer {
    /** Registered users by e-mail (lower case); each is the user's whole stored record. */
    val users = ConcurrentHashMap<String, JSONObject>()
    /** Session id (the connect.sid cookie) to user e-mail. */
    val sessions = ConcurrentHashMap<String, String>()
    private val paths = HashMap<String, (Call) -> Reply>()
    private val open = HashSet<String>()
    private lateinit var server: HttpsServer
    private lateinit var clientContext: SSLContext

    init {
        authPaths(this)
        onboardingPaths(this)
        fatcaPaths(this)
        bankPaths(this)
    }

    /** A path that needs no session cookie. */
    fun open(method: String, path: String, handler: (Call) -> Reply) {
        paths["$method $path"] = handler
        open.add("$method $path")
    }

    /** A path that answers 401 without a valid session cookie. */
    fun secure(method: String, path: String, handler: (Call) -> Reply) {
        paths["$method $path"] = handler
    }

    /** Starts on 127.0.0.1 at [port] (0: any free port). */
    fun start(port: Int): BrokerServer {
        val dir = kotlin.io.path.createTempDirectory("brokerstub").toFile()
        val store = File(dir, "stub.p12")
        val p = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path,
            "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
            "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost",
            "-storetype", "PKCS12", "-keystore", store.path, "-storepass", PASS, "-keypass", PASS)
            .redirectErrorStream(true).start()
        val out = p.inputStream.readBytes().toString(Charsets.UTF_8)
        check(p.waitFor() == 0) { "keytool failed: $out" }
        val ks = KeyStore.getInstance("PKCS12")
        store.inputStream().use { ks.load(it, PASS.toCharArray()) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(ks, PASS.toCharArray())
        val serverContext = SSLContext.getInstance("TLS")
        serverContext.init(kmf.keyManagers, null, null)
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(ks)
        clientContext = SSLContext.getInstance("TLS")
        clientContext.init(null, tmf.trustManagers, null)
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.httpsConfigurator = HttpsConfigurator(serverContext)
        server.createContext(HOSTING_PATH) { handle(it) }
        server.executor = Executors.newFixedThreadPool(4)
        server.start()
        return this
    }

    /** Makes this JVM's HTTPS connections trust the stand-in's certificate. */
    fun trust() = HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.socketFactory)

    fun port() = server.address.port

    /** The broker domain the app is pointed at: host and port. */
    fun domain() = "127.0.0.1:${port()}"

    fun stop() = server.stop(0)

    /** A new session for the user; its id is the connect.sid cookie. */
    fun newSession(email: String): String = UUID.randomUUID().toString().also { sessions[it] = email }

    private fun userOf(call: Call): JSONObject? {
        val cookie = call.header("cookie") ?: return null
        for (part in cookie.split(";")) {
            val kv = part.trim().split("=", limit = 2)
            if (kv.size == 2 && kv[0] == "connect.sid") sessions[kv[1]]?.let { return users[it] }
        }
        return null
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val call = Call(ex.requestMethod, ex.requestURI.rawPath.removePrefix(HOSTING_PATH), params(ex.requestURI.rawQuery),
                ex.requestHeaders, ex.requestBody.readBytes())
            val key = "${call.method} ${call.path}"
            call.user = userOf(call)
            val path = paths[key]
            when {
                path == null -> error(404, "No such path: $key")
                key !in open && call.user == null -> error(401, "Session expired")
                else -> path(call)
            }
        } catch (e: Exception) {
            error(500, e.toString())
        }
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    companion object {
        /** The part of every path before the app's Config path (AppSession.hostingPath). */
        const val HOSTING_PATH = "/api/"
        private const val PASS = "stubpass"

        fun json(code: Int, body: JSONObject) = Reply(code, body.toString().toByteArray())

        /** {"status":0,"message":...,"result":...} */
        fun ok(message: String, result: Any?) = json(200, JSONObject().put("status", 0).put("message", message).also { if (result != null) it.put("result", result) })

        /** {"status":1,"message":...}, answered with HTTP 200 as the API does for refused requests. */
        fun refuse(message: String) = json(200, JSONObject().put("status", 1).put("message", message))

        /** An HTTP error with {"error":...}. */
        fun error(code: Int, message: String) = json(code, JSONObject().put("error", message))

        /** Reads stubs/data/[name] from the class path (copied to stubdata/). */
        fun data(name: String): String = (BrokerServer::class.java.getResourceAsStream("/stubdata/$name")
            ?: throw IllegalStateException("no data file $name")).use { it.readBytes().toString(Charsets.UTF_8) }

        fun dataArray(name: String) = JSONArray(data(name))

        fun params(text: String?): Map<String, String> {
            val map = LinkedHashMap<String, String>()
            if (text.isNullOrEmpty()) return map
            for (pair in text.split("&").filter { it.isNotEmpty() }) {
                val kv = pair.split("=", limit = 2)
                map[URLDecoder.decode(kv[0], "UTF-8")] = if (kv.size > 1) URLDecoder.decode(kv[1], "UTF-8") else ""
            }
            return map
        }

        /** Runs the stand-in by itself: brokerstub.BrokerServer [port] */
        @JvmStatic
        fun main(args: Array<String>) {
            val s = BrokerServer().start(args.firstOrNull()?.toInt() ?: 8443)
            println("broker stand-in on https://${s.domain()}$HOSTING_PATH")
            Thread.currentThread().join()
        }
    }
}
