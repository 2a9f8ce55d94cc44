// Stands in for the remote hosts the app talks to (XUI panel and streams, admin panels, rescue config, update
// mirrors, TMDB, SubDL, OpenSubtitles): one server per host name, bound to the address that name resolves to
// (stubs/hosts via -Djdk.net.hosts.file), HTTP :80 for iptv-server.example and HTTPS :443 for the others.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.security.KeyStore
import java.security.Security
import java.util.Collections
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

/** One request as a stand-in host received it; [path] keeps the query, [headers] ignore case. */
data class StubRequest(val host: String, val method: String, val path: String, val headers: Map<String, String>, val body: String) {
    val route: String get() = URLDecoder.decode(path.substringBefore('?'), "UTF-8")
    fun param(name: String): String? = path.substringAfter('?', "").split('&')
        .firstOrNull { it.substringBefore('=') == name }?.let { URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
}

class Reply(val code: Int, val type: String, val body: ByteArray)

fun json(obj: Any, code: Int = 200) = Reply(code, "application/json", obj.toString().toByteArray())
fun fileReply(f: File, type: String) = if (f.isFile) Reply(200, type, f.readBytes()) else notFound()
fun notFound() = Reply(404, "text/plain", "not found".toByteArray())
fun readJson(name: String) = JSONObject(File(StubServers.dataDir, name).readText())

/**
 * Robolectric loads this class again in each sandbox, so everything that must outlive one test class (the
 * running servers, recorded requests, switches) lives in System.getProperties().
 */
object StubServers {
    private const val PASS = "changeit"
    private val HOSTS: Map<String, (StubRequest) -> Reply> = mapOf(
        "iptv-server.example" to XuiPanel::handle,
        "panel-primary.example" to AdminPanel::handle,
        "panel-backup.example" to AdminPanel::handle,
        "rescue-config.example" to RescueConfig::handle,
        "mirror-one.example" to UpdateMirror::handle,
        "mirror-two.example" to UpdateMirror::handle,
        "api.themoviedb.org" to Tmdb::handleApi,
        "image.tmdb.org" to Tmdb::handleImage,
        "api.subdl.com" to SubDl::handleApi,
        "dl.subdl.com" to SubDl::handleDownload,
        "api.opensubtitles.com" to OpenSubtitles::handle,
    )

    val dataDir: File get() = File(System.getProperty("stubs.dir") ?: "stubs", "data")

    @Suppress("UNCHECKED_CAST")
    internal fun <T> global(key: String, init: () -> T): T = synchronized(System.getProperties()) {
        System.getProperties().getOrPut(key) { init() } as T
    }

    private val servers get() = global("stubs.servers") { ConcurrentHashMap<String, HttpServer>() }
    // each entry is [host, method, path, headers, body]: JDK types only, readable from any sandbox
    private val recorded get() = global("stubs.requests") { Collections.synchronizedList(ArrayList<List<Any>>()) }

    val requests: List<StubRequest>
        @Suppress("UNCHECKED_CAST")
        get() = synchronized(recorded) { recorded.map { StubRequest(it[0] as String, it[1] as String, it[2] as String, it[3] as Map<String, String>, it[4] as String) } }

    fun clearRequests() = recorded.clear()

    /** When set, overrides rescue.json's rescue_enabled. */
    var rescueEnabled: Boolean?
        get() = System.getProperties()["stubs.rescueEnabled"] as Boolean?
        set(value) { if (value == null) System.getProperties().remove("stubs.rescueEnabled") else System.getProperties()["stubs.rescueEnabled"] = value }

    fun expireOpenSubtitlesTokens() = OpenSubtitles.tokens.clear()

    /** Sets the downloads left today; null goes back to opensubtitles.json's daily_quota. */
    fun setOpenSubtitlesQuota(n: Int? = null) = OpenSubtitles.resetQuota(n)

    @Synchronized
    fun start() {
        if (System.getProperty("stubs.started") != null) return
        val dir = Files.createTempDirectory("stubs-tls").toFile()
        val serverKs = File(dir, "server.p12")
        val trustKs = File(dir, "trust.p12")
        makeKeystores(dir, serverKs, trustKs)
        val ks = KeyStore.getInstance("PKCS12").apply { serverKs.inputStream().use { load(it, PASS.toCharArray()) } }
        // SunJSSE's one-time init dies on Conscrypt's EC parameters (Robolectric puts Conscrypt first), so it runs
        // with Conscrypt taken out for a moment.
        System.getProperties()["stubs.ssl"] = withoutConscrypt {
            val kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(ks, PASS.toCharArray()) }
            SSLContext.getInstance("TLS", "SunJSSE").apply {
                init(kmf.keyManagers, null, null)
                defaultSSLParameters; supportedSSLParameters
                createSSLEngine().apply { useClientMode = false; beginHandshake() }
            }
        }
        System.setProperty("javax.net.ssl.trustStore", trustKs.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASS)
        HOSTS.keys.forEach { start(it) }
        System.setProperty("stubs.started", "true")
    }

    @Synchronized
    fun start(host: String) {
        if (servers.containsKey(host)) return
        val handler = HOSTS.getValue(host)
        val address = InetAddress.getByName(host)
        val server = if (host == "iptv-server.example") HttpServer.create(InetSocketAddress(address, 80), 0)
        else HttpsServer.create(InetSocketAddress(address, 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(System.getProperties()["stubs.ssl"] as SSLContext)
        }
        server.executor = Executors.newCachedThreadPool { Thread(it, "stub-$host").apply { isDaemon = true } }
        server.createContext("/") { serve(host, it, handler) }
        server.start()
        servers[host] = server
    }

    /** A stopped host refuses connections until [start] brings it back. */
    @Synchronized
    fun stop(host: String) {
        servers.remove(host)?.stop(0)
    }

    private fun serve(host: String, ex: HttpExchange, handler: (StubRequest) -> Reply) {
        val headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
        ex.requestHeaders.forEach { (k, v) -> headers[k] = v.joinToString(", ") }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val path = ex.requestURI.rawPath + (ex.requestURI.rawQuery?.let { "?$it" } ?: "")
        recorded.add(listOf(host, ex.requestMethod, path, headers, body))
        val req = StubRequest(host, ex.requestMethod, path, headers, body)
        val reply = try {
            handler(req)
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, "text/plain", e.toString().toByteArray())
        }
        send(ex, reply)
    }

    /** Writes the reply, cut to the asked Range (206) when there is one; HEAD gets the headers only. */
    private fun send(ex: HttpExchange, reply: Reply) {
        var code = reply.code
        var body = reply.body
        ex.responseHeaders.add("Content-Type", reply.type)
        // Only the bytes=first-[last] form is read, and only the first of several ranges. A suffix
        // range such as bytes=-500 gets the whole body with 200, where an HTTP server sends the
        // last 500 bytes.
        val range = ex.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
        if (code == 200) ex.responseHeaders.add("Accept-Ranges", "bytes")
        if (code == 200 && range != null) {
            val first = range.groupValues[1].toInt()
            val last = range.groupValues[2].toIntOrNull()?.coerceAtMost(body.size - 1) ?: (body.size - 1)
            ex.responseHeaders.add("Content-Range", "bytes $first-$last/${body.size}")
            body = body.copyOfRange(first, last + 1)
            code = 206
        }
        if (ex.requestMethod == "HEAD") {
            ex.responseHeaders.add("Content-Length", body.size.toString())
            ex.sendResponseHeaders(code, -1)
        } else {
            ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.write(body)
        }
        ex.close()
    }

    private fun <T> withoutConscrypt(block: () -> T): T {
        val all = Security.getProviders()
        val i = all.indexOfFirst { it.name == "Conscrypt" }
        if (i < 0) return block()
        Security.removeProvider("Conscrypt")
        try { return block() } finally { Security.insertProviderAt(all[i], i + 1) }
    }

    /** A self-signed certificate naming every host, and a trust store holding it. */
    private fun makeKeystores(dir: File, serverKs: File, trustKs: File) {
        val cer = File(dir, "server.cer")
        val san = "SAN=" + HOSTS.keys.joinToString(",") { "dns:$it" }
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-dname", "CN=stub-hosts", "-ext", san, "-storetype", "PKCS12",
            "-keystore", serverKs.path, "-storepass", PASS, "-keypass", PASS)
        keytool("-exportcert", "-alias", "server", "-keystore", serverKs.path, "-storepass", PASS, "-file", cer.path)
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", cer.path, "-storetype", "PKCS12",
            "-keystore", trustKs.path, "-storepass", PASS)
    }

    private fun keytool(vararg args: String) {
        val cmd = listOf(File(System.getProperty("java.home"), "bin/keytool").path) + args
        val p = ProcessBuilder(cmd).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        check(p.waitFor() == 0) { "keytool failed: $cmd\n$out" }
    }
}
