// Stand-in for the app's REST backend, which can't be had here: a small in-memory HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver, Gson). It serves the paths of the app's *DataSource
// interfaces under <baseUrl> = http://127.0.0.1:<port>/api/, answering with the app's envelope
// {error, data, message{title,description}, alerts{code,message}}. Accounts, tokens, OTPs and
// the data users create live in memory; catalogue data comes from seed.json beside this file.
// Places.kt answers the chat and maps calls at its root; while it runs, the settings qiscus.base.url and maps.base.url
// point there.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import unnamed.MAPS_URL_SETTING
import unnamed.QISCUS_URL_SETTING

class StubServer private constructor(private val http: HttpServer) {

    enum class Auth { NONE, OPTIONAL, REQUIRED }

    class Req(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: JsonObject,
        val files: Map<String, Pair<String, ByteArray>>,
    ) {
        val params = HashMap<String, String>()
        var user: Accounts.User? = null
        fun q(name: String): String? = query[name]?.takeIf { it.isNotEmpty() }
        fun p(name: String): String = params.getValue(name)
        fun s(name: String): String? = body.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        fun i(name: String): Int? = s(name)?.trim()?.toDoubleOrNull()?.toInt()
        /** The signed-in user on a REQUIRED route. */
        val me: Accounts.User get() = user!!
    }

    class Resp(val status: Int, val json: JsonElement, val bytes: ByteArray? = null)

    class ApiError(val status: Int, message: String, val data: JsonElement? = null) : RuntimeException(message)

    private class Route(val method: String, val segments: List<String>, val auth: Auth, val handler: (Req) -> Resp)

    private val routes = ArrayList<Route>()
    val seed: JsonObject = loadSeed()
    val accounts = Accounts(this)
    var userData: UserData? = null
    /** Lifetime of an OTP code; tests may shorten it. */
    @Volatile var otpTtlMillis: Long = 5 * 60 * 1000L

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"

    fun route(method: String, pattern: String, auth: Auth, handler: (Req) -> Resp) {
        routes.add(Route(method, pattern.trim('/').split('/'), auth, handler))
    }

    fun get(p: String, auth: Auth = Auth.NONE, h: (Req) -> Resp) = route("GET", p, auth, h)
    fun post(p: String, auth: Auth = Auth.NONE, h: (Req) -> Resp) = route("POST", p, auth, h)
    fun delete(p: String, auth: Auth = Auth.NONE, h: (Req) -> Resp) = route("DELETE", p, auth, h)

    /** The server's root, where the chat and maps paths are served. */
    val root: String get() = "http://127.0.0.1:$port/"

    fun stop() {
        http.stop(0)
        listOf(QISCUS_URL_SETTING, MAPS_URL_SETTING).forEach { if (System.getProperty(it) == root) System.clearProperty(it) }
    }

    private fun handle(ex: HttpExchange) {
        val resp = try {
            dispatch(parse(ex))
        } catch (e: ApiError) {
            fail(e.status, e.message ?: "", e.data)
        } catch (e: Exception) {
            fail(500, e.toString())
        }
        log("${resp.status} ${ex.requestMethod} ${ex.requestURI}${if (resp.status >= 400) " " + resp.json.asJsonObject.getAsJsonObject("alerts").get("message").asString else ""}")
        val bytes = resp.bytes ?: gson.toJson(resp.json).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", if (resp.bytes != null) "application/octet-stream" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(resp.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(req: Req): Resp {
        val segs = req.path.trim('/').split('/')
        var pathKnown = false
        for (r in routes) {
            if (r.segments.size != segs.size) continue
            val params = HashMap<String, String>()
            val ok = r.segments.indices.all { i ->
                val s = r.segments[i]
                if (s.startsWith("{")) { params[s.trim('{', '}')] = segs[i]; true } else s == segs[i]
            }
            if (!ok) continue
            pathKnown = true
            if (r.method != req.method) continue
            req.params.putAll(params)
            val token = req.headers["token"]?.takeIf { it.isNotEmpty() }
            if (r.auth != Auth.NONE && (token != null || r.auth == Auth.REQUIRED)) {
                // The app maps alert code "401" to its token-expired path (re-login).
                req.user = token?.let { accounts.userForToken(it) } ?: return fail(401, "Sesi Anda telah berakhir, silakan login kembali")
            }
            return r.handler(req)
        }
        return fail(if (pathKnown) 405 else 404, "Not found: ${req.method} ${req.path}")
    }

    private fun parse(ex: HttpExchange): Req {
        val uri = ex.requestURI
        val path = uri.rawPath.removePrefix("/").removePrefix("api/")
        val query = LinkedHashMap<String, String>()
        uri.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val k = it.substringBefore('=')
            query[dec(k)] = dec(it.substringAfter('=', ""))
        }
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
        val raw = ex.requestBody.readBytes()
        val type = headers["content-type"] ?: ""
        val body = JsonObject()
        val files = HashMap<String, Pair<String, ByteArray>>()
        when {
            type.startsWith("multipart/") -> Multipart.parse(raw, type, body, files)
            type.startsWith("application/x-www-form-urlencoded") -> String(raw, Charsets.UTF_8).split('&')
                .filter { it.isNotEmpty() }.forEach { body.addProperty(dec(it.substringBefore('=')), dec(it.substringAfter('=', ""))) }
            raw.isNotEmpty() -> JsonParser.parseString(String(raw, Charsets.UTF_8)).let { if (it.isJsonObject) it.asJsonObject.entrySet().forEach { (k, v) -> body.add(k, v) } }
        }
        return Req(ex.requestMethod.uppercase(), path, query, headers, body, files)
    }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun loadSeed(): JsonObject {
        val stream = StubServer::class.java.getResourceAsStream("/stubserver/seed.json")
            ?: error("stubserver/seed.json is not on the class path")
        val text = InputStreamReader(stream, Charsets.UTF_8).use { it.readText() } // "today+N": dates a job needs ahead of the day it runs
            .replace(Regex("\"today([+-]\\d+)\"")) { "\"${java.time.LocalDate.now().plusDays(it.groupValues[1].toLong())}\"" }
        return JsonParser.parseString(text).asJsonObject
    }

    companion object {
        val gson: Gson = GsonBuilder().serializeNulls().create()

        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): StubServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = StubServer(http)
            Catalogue.register(server)
            server.accounts.register()
            UserData(server).register()
            Places.register(server)
            http.createContext("/") { server.handle(it) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
            http.start()
            log("listening on ${server.baseUrl}")
            // It answers the app's chat (initiate_chat) and maps calls too (Places): the settings that send those
            // calls elsewhere point here, in this process, until it stops.
            System.setProperty(QISCUS_URL_SETTING, server.root)
            System.setProperty(MAPS_URL_SETTING, server.root)
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 0)
            println("api.base.url=${server.baseUrl} $QISCUS_URL_SETTING=${server.root} $MAPS_URL_SETTING=${server.root}")
            Thread.currentThread().join()
        }

        fun log(msg: String) = System.out.println("[stub-server] $msg")

        fun envelope(error: Boolean, data: JsonElement?, code: Int, msg: String) = JsonObject().apply {
            addProperty("error", error)
            add("data", data ?: JsonNull.INSTANCE)
            add("message", JsonObject().apply {
                addProperty("title", if (error) "Gagal" else "Berhasil")
                addProperty("description", msg)
            })
            add("alerts", JsonObject().apply {
                addProperty("code", code.toString())
                addProperty("message", msg)
            })
        }

        fun ok(data: Any?, msg: String = "Success") = Resp(200, envelope(false, json(data), 200, msg))
        fun fail(status: Int, msg: String, data: JsonElement? = null) = Resp(status, envelope(true, data, status, msg))
        fun bad(msg: String): Nothing = throw ApiError(400, msg)
        fun notFound(msg: String = "Data tidak ditemukan"): Nothing = throw ApiError(404, msg)

        fun json(v: Any?): JsonElement = when (v) {
            null -> JsonNull.INSTANCE
            is JsonElement -> v
            else -> gson.toJsonTree(v)
        }

        fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, json(v)) } }

        fun arr(items: Iterable<Any?>) = JsonArray().apply { items.forEach { add(json(it)) } }

        fun JsonObject.str(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
        fun JsonObject.int(k: String): Int? = get(k)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt()
        /** Ids in a list field sent as text: "1,2", "[1, 2]" or "1;2". */
        fun idList(v: String?): List<String> = v?.let { Regex("\\d+").findAll(it).map { m -> m.value }.toList() } ?: emptyList()

        /** Items whose text fields contain q (any case). */
        fun search(items: List<JsonObject>, q: String?): List<JsonObject> =
            if (q.isNullOrBlank()) items else items.filter { item ->
                item.entrySet().any { (_, v) -> v.isJsonPrimitive && (v as JsonPrimitive).isString && v.asString.contains(q, true) }
            }

        /** One page by limit/offset (or page/per_page, 1-based). */
        fun page(items: List<JsonObject>, r: Req): List<JsonObject> {
            val perPage = r.q("per_page")?.toIntOrNull()
            val limit = r.q("limit")?.toIntOrNull() ?: perPage ?: items.size
            val offset = r.q("offset")?.toIntOrNull() ?: r.q("page")?.toIntOrNull()?.let { (it - 1).coerceAtLeast(0) * limit } ?: 0
            return items.drop(offset).take(if (limit <= 0) items.size else limit)
        }
    }
}
