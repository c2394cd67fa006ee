// Stand-in for the broker's API server, which cannot be had here: an HTTPS server on 127.0.0.1
// that answers the app's paths (Config) from its own in-memory state and the data files in
// stubs/data. Its certificate is made at start-up; trust() lets this JVM accept it, as a device
// would trust the broker's CA. Each area of the app registers its paths in a file of its own.
package brokerstub

import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/** The objects of a JSON array (none for null). */
fun rows(array: JSONArray?): List<JSONObject> = if (array == null) emptyList() else (0 until array.length()).map { array.getJSONObject(it) }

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
    private lateinit var server: ServerSocket
    private lateinit var clientContext: SSLContext

    init {
        authPaths(this)
        featurePaths(this)
        clientPaths(this)
        topSchemePaths(this)
        purchasePaths(this)
        docsPaths(this)
        mandatePaths(this)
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

    /** Whether a path is registered already (a path that several areas use is served once) */
    fun has(method: String, path: String) = paths.containsKey("$method $path")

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
        // A plain socket server rather than com.sun.net.httpserver, whose URI parser refuses the raw
        // JSON the app puts in some query strings (as the broker's server accepts it)
        server = serverContext.serverSocketFactory.createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "brokerstub").apply { isDaemon = true } }
        pool.execute {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                pool.execute { serve(socket) }
            }
        }
        return this
    }

    /** Makes this JVM's HTTPS connections trust the stand-in's certificate. */
    fun trust() = HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.socketFactory)

    fun port() = server.localPort

    /** The broker domain the app is pointed at: host and port. */
    fun domain() = "127.0.0.1:${port()}"

    fun stop() = server.close()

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

    /** Reads one request from the socket, answers it and closes the connection. */
    private fun serve(socket: Socket) = socket.use {
        val input = BufferedInputStream(it.getInputStream())
        val requestLine = readLine(input) ?: return@use
        val (method, target) = requestLine.split(" ").let { parts -> parts[0] to parts[1] }
        val headers = LinkedHashMap<String, MutableList<String>>()
        while (true) {
            val line = readLine(input) ?: break
            if (line.isEmpty()) break
            val colon = line.indexOf(':')
            if (colon > 0) headers.getOrPut(line.substring(0, colon).trim()) { mutableListOf() }.add(line.substring(colon + 1).trim())
        }
        val length = headers.entries.firstOrNull { h -> h.key.equals("Content-Length", true) }?.value?.first()?.toInt() ?: 0
        val body = ByteArray(length)
        var read = 0
        while (read < length) {
            val n = input.read(body, read, length - read)
            if (n < 0) break
            read += n
        }
        val path = target.substringBefore('?')
        val reply = handle(method, path, if (target.contains('?')) target.substringAfter('?') else null, headers, body)
        val out = it.getOutputStream()
        val head = StringBuilder("HTTP/1.1 ${reply.code} ${if (reply.code < 400) "OK" else "Error"}\r\n")
        head.append("Content-Type: ${reply.type}\r\nContent-Length: ${reply.body.size}\r\nConnection: close\r\n")
        reply.headers.forEach { (k, v) -> head.append("$k: $v\r\n") }
        head.append("\r\n")
        out.write(head.toString().toByteArray())
        out.write(reply.body)
        out.flush()
    }

    private fun readLine(input: BufferedInputStream): String? {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0) return if (line.size() == 0) null else line.toString("UTF-8")
            if (b == '\n'.code) return line.toString("UTF-8").trimEnd('\r')
            line.write(b)
        }
    }

    private fun handle(method: String, rawPath: String, rawQuery: String?, headers: Map<String, List<String>>, body: ByteArray): Reply = try {
        if (!rawPath.startsWith(HOSTING_PATH)) error(404, "No such path: $rawPath") else {
            val call = Call(method, rawPath.removePrefix(HOSTING_PATH), params(rawQuery), headers, body)
            val key = "${call.method} ${call.path}"
            call.user = userOf(call)
            val path = paths[key]
            when {
                path == null -> error(404, "No such path: $key")
                key !in open && call.user == null -> error(401, "Session expired")
                else -> path(call)
            }
        }
    } catch (e: Exception) {
        error(500, e.toString())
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
