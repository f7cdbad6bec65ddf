// Part of the NPM REST API stand-in used by the app's tests and the README's start command.
package npmstandin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.buildJsonObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A small in-memory stand-in of the Nginx Proxy Manager REST API under `/api/`, listening on
 * 127.0.0.1. It starts with one admin account; everything else is created through the API.
 */
class NpmStandIn(
    val port: Int = 0,
    val adminEmail: String = "admin@example.com",
    val adminPassword: String = "changeme",
    val tokenTtlSeconds: Long = 86_400,
    val latestVersion: String? = null,
) {
    private val store = Store(adminEmail, adminPassword, tokenTtlSeconds, latestVersion)
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    /** The base address, e.g. "http://127.0.0.1:8181"; only known once started. */
    val url: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "The stand-in isn't started" }.address.port}"

    fun start(): NpmStandIn {
        check(server == null) { "The stand-in is already started" }
        val threads = Executors.newFixedThreadPool(4) { r -> Thread(r, "npm-standin").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        http.executor = threads
        http.createContext("/") { exchange -> exchange.use { serve(it) } }
        http.start()
        server = http
        pool = threads
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    private fun serve(exchange: HttpExchange) {
        val reply = try {
            val raw = exchange.requestURI.rawPath
            if (raw != "/api" && !raw.startsWith("/api/")) throw ApiError(404, "Not Found")
            val path = raw.removePrefix("/api").split('/').filter { it.isNotEmpty() }
                .map { URLDecoder.decode(it, Charsets.UTF_8) }
            val request = Request(
                method = exchange.requestMethod.uppercase(),
                path = path,
                query = parseQuery(exchange.requestURI.rawQuery),
                contentType = exchange.requestHeaders.getFirst("Content-Type") ?: "",
                authorization = exchange.requestHeaders.getFirst("Authorization"),
                raw = exchange.requestBody.readAllBytes(),
            )
            synchronized(store) { store.route(request) }
        } catch (e: ApiError) {
            Reply.error(e.status, e.message)
        } catch (e: Exception) {
            Reply.error(500, e.message ?: e.toString())
        }
        exchange.responseHeaders.set("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val (k, v) = if ('=' in pair) pair.substringBefore('=') to pair.substringAfter('=') else pair to ""
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }

    companion object {
        /** The current RFC 6238 code (SHA1, 30 s, 6 digits) of a base32 [secret]. */
        fun totp(secret: String): String =
            Totp.code(Totp.decode(secret), System.currentTimeMillis() / 1000 / 30)
    }
}

/** An answer other than 2xx; always sent as `{"error":{"code":…,"message":…}}`. */
internal class ApiError(val status: Int, override val message: String) : Exception(message)

internal fun notFound(id: Any): Nothing = throw ApiError(404, "Not Found - $id")
internal fun denied(): Nothing = throw ApiError(403, "Permission Denied")
internal fun bad(message: String): Nothing = throw ApiError(400, message)

internal class Request(
    val method: String,
    val path: List<String>,
    val query: Map<String, String>,
    val contentType: String,
    val authorization: String?,
    val raw: ByteArray,
) {
    /** The JSON body, `{}` when empty. */
    val json: JsonObject by lazy {
        if (raw.isEmpty() || contentType.startsWith("multipart/", ignoreCase = true)) return@lazy JsonObject(emptyMap())
        val parsed = try {
            kotlinx.serialization.json.Json.parseToJsonElement(String(raw, Charsets.UTF_8))
        } catch (e: Exception) {
            bad("Invalid JSON body")
        }
        parsed as? JsonObject ?: bad("The request body must be a JSON object")
    }

    val expand: Set<String> get() = query["expand"].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()

    fun at(vararg segments: String) = path == segments.toList()
}

internal class Reply(
    val status: Int,
    val contentType: String,
    val body: ByteArray,
) {
    companion object {
        private const val JSON = "application/json; charset=utf-8"
        fun json(element: JsonElement, status: Int = 200) = Reply(status, JSON, element.toString().toByteArray(Charsets.UTF_8))
        fun error(status: Int, message: String) = json(
            buildJsonObject { putJsonObject("error") { put("code", status); put("message", message) } },
            status,
        )
    }
}
