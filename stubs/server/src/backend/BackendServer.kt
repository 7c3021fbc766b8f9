// Stand-in for the app's backend (news API, topics, profile, device and push views, referral
// installs, city pulse, sensors, the deals service and the web pages and images the data links to),
// written from the app's calls. JSON only: it shares no classes with the app.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Serves the data files in [dataDir] on 127.0.0.1. Data strings may hold tokens, replaced in every
 * answer: `{base}` (this server's [baseUrl]); a whole string `{now±N}` (Unix seconds, now ± N s),
 * `{iso±N}` (ISO time, now ± N s) or `{day±N}` (yyyy-MM-dd, today ± N days; also in object keys).
 */
class BackendServer private constructor(val token: String, port: Int, val dataDir: File) {

    /** A POST to a deals widget's measurements endpoint. */
    data class Measurement(val widgetId: Long, val body: JsonObject)

    /** Items per feed or search page. */
    @Volatile
    var pageSize = 10

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val executor = Executors.newCachedThreadPool { Thread(it, "backend").apply { isDaemon = true } }
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    private fun load(name: String) =
        File(dataDir, "$name.json").reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }

    private val menu = load("menu")
    private val feeds = load("feeds")
    private val topics = load("topics")
    private val pulse = load("city_pulse")
    private val sensors = load("sensors")
    private val deals = load("deals").getAsJsonObject("widgets")
    private val pages = load("pages")
    private val storedProfile = load("profile")

    private val devices = CopyOnWriteArrayList<String?>()
    private val pushViews = CopyOnWriteArrayList<String?>()
    private val installs = CopyOnWriteArrayList<String>()
    private val measurements = CopyOnWriteArrayList<Measurement>()
    private val requests = CopyOnWriteArrayList<String>()

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Push tokens sent with PUT api/v2/device, in order. */
    fun devices(): List<String?> = devices.toList()

    /** push_notification_id values sent to api/v2/push_notification_views, in order. */
    fun pushViews(): List<String?> = pushViews.toList()

    /** referrer_id values of referral installs, in order. */
    fun installs(): List<String> = installs.toList()

    /** Deals measurements, in order. */
    fun measurements(): List<Measurement> = measurements.toList()

    /** Every request as "METHOD /path?query", in order (all paths, answered or not). */
    fun requests(): List<String> = requests.toList()

    /** The stored profile as GET api/v2/profile answers it (without the "data" wrapper). */
    fun profile(): JsonObject = synchronized(storedProfile) { resolve(storedProfile).asJsonObject }

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    init {
        http.executor = executor
        http.createContext("/") { handle(it) }
        http.start()
    }

    private class Reply(val status: Int, val type: String, val body: ByteArray)

    private fun json(status: Int, body: JsonElement) =
        Reply(status, "application/json; charset=utf-8", gson.toJson(resolve(body)).toByteArray())

    private fun ok(data: JsonElement?) = json(200, obj("data" to data))
    private fun created(data: JsonElement?) = json(201, obj("data" to data))
    private fun fail(status: Int, message: String, attribute: String? = null) =
        json(status, obj("errors" to JsonArray().apply { add(obj("message" to message, "attribute" to attribute)) }))

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.rawPath.trimStart('/')
            requests += "${ex.requestMethod} /$path" + (ex.requestURI.rawQuery?.let { "?$it" } ?: "")
            if (needsToken(path) && ex.requestHeaders.getFirst("X-Newspaper-Token") != token) {
                fail(401, "Invalid X-Newspaper-Token")
            } else {
                route(ex.requestMethod, path, query(ex.requestURI.rawQuery), ex)
            }
        } catch (e: Exception) {
            fail(500, e.toString())
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
        ex.close()
    }

    private fun needsToken(path: String) =
        !path.startsWith("api/public/") && AUTH_PREFIXES.any { path.startsWith(it) }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=').decode() to it.substringAfter('=', "").decode() }

    private fun String.decode() = URLDecoder.decode(this, "UTF-8")

    /** The "data" object of a JSON body, or null. */
    private fun sentData(ex: HttpExchange): JsonObject? = runCatching {
        JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
    }.getOrNull()?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject

    private fun route(method: String, path: String, q: Map<String, String>, ex: HttpExchange): Reply {
        var g: List<String> = emptyList()
        fun at(verb: String, pattern: String): Boolean {
            g = (if (verb == method) Regex(pattern).matchEntire(path)?.groupValues else null) ?: return false
            return true
        }
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return when {
            at("GET", "api/v2/menu") -> json(200, obj("data" to menu, "source" to "network"))
            at("GET", "api/v2/feeds/([^/]+)") -> feeds.getAsJsonArray(g[1])
                ?.let { json(200, page(it.toList(), page) { n -> "{base}api/v2/feeds/${g[1]}?page=$n" }) }
                ?: fail(404, "No feed ${g[1]}")
            at("GET", "api/v2/news_items_search") -> {
                val text = q["query"].orEmpty()
                val found = articles().filter { it.str("title")?.contains(text, ignoreCase = true) == true }
                json(200, page(found, page) { n -> "{base}api/v2/news_items_search?query=${URLEncoder.encode(text, "UTF-8")}&page=$n" })
            }
            at("GET", "api/v2/news_items/([^/]+)") ->
                articles().firstOrNull { it.str("uuid") == g[1] }?.let { ok(it) } ?: fail(404, "No news item ${g[1]}", "id")
            at("GET", "api/v2/interests") -> ok(topics["interests"])
            at("GET", "api/v2/districts") -> ok(topics["districts"])
            at("GET", "api/v2/calendar/organizers") -> ok(topics["organizers"])
            at("GET", "community/api/v2/associations") -> ok(topics["associations"])
            at("GET", "api/v2/profile") -> ok(profile())
            at("PUT", "api/v2/profile") -> {
                val sent = sentData(ex) ?: return fail(422, "data is required", "data")
                synchronized(storedProfile) {
                    // The referral link and counter are the server's own; the rest is the user's.
                    sent.entrySet().filter { it.key != "referral" }.forEach { storedProfile.add(it.key, it.value) }
                }
                ok(profile())
            }
            at("PUT", "api/v2/device") -> {
                val sent = sentData(ex)?.takeIf { it.has("token") } ?: return fail(422, "token is required", "token")
                devices += sent.str("token")
                ok(sent)
            }
            at("POST", "api/v2/push_notification_views") -> {
                val sent = sentData(ex)?.takeIf { it.has("push_notification_id") }
                    ?: return fail(422, "push_notification_id is required", "push_notification_id")
                pushViews += sent.str("push_notification_id")
                created(sent)
            }
            at("POST", "referral/api/mobile/actions/installation") -> {
                val referrer = q["referrer_id"] ?: return fail(422, "referrer_id is required", "referrer_id")
                installs += referrer
                synchronized(storedProfile) {
                    val referral = storedProfile.getAsJsonObject("referral")
                    if (referral?.str("link")?.substringAfterLast('/') == referrer) {
                        referral.addProperty("counter", referral["counter"].asInt + 1)
                    }
                }
                created(obj("referrer_id" to referrer))
            }
            at("GET", "city_pulse/api/v1/pulse") -> ok(pulse["items"])
            at("GET", "city_pulse/api/v1/map_locations/([^/]+)") ->
                pulse.getAsJsonObject("map_locations").getAsJsonArray(g[1])?.let { json(200, mapSegments(it)) }
                    ?: fail(404, "No map locations ${g[1]}")
            at("GET", "citizen/api/v2/sensors") -> ok(sensors["sensors"])
            at("GET", "api/public/v1/widgets/(\\d+)/display_settings") ->
                widget(g[1])?.let { ok(it["display_settings"]) } ?: fail(404, "No widget ${g[1]}")
            at("GET", "api/public/v1/widgets/(\\d+)/stream") -> widget(g[1])?.let {
                val preload = q["preload"]?.toIntOrNull() ?: 3
                ok(obj("preloaded" to JsonArray().apply { it.getAsJsonArray("promotions").take(preload).forEach(::add) }))
            } ?: fail(404, "No widget ${g[1]}")
            at("GET", "api/public/v1/widgets/(\\d+)/promotions") -> widget(g[1])?.let {
                // Every number in "ids" counts, whatever its list syntax.
                val ids = Regex("\\d+").findAll(q["ids"].orEmpty()).map { m -> m.value.toLong() }.toSet()
                ok(JsonArray().apply { it.getAsJsonArray("promotions").filter { p -> p.asJsonObject["id"].asLong in ids }.forEach(::add) })
            } ?: fail(404, "No widget ${g[1]}")
            at("POST", "api/public/v1/widgets/(\\d+)/measurements") -> {
                widget(g[1]) ?: return fail(404, "No widget ${g[1]}")
                val body = runCatching { JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject }
                    .getOrNull() ?: return fail(400, "JSON object expected")
                measurements += Measurement(g[1].toLong(), body)
                created(body)
            }
            at("GET", "pages/tilbud/(\\d+)") -> deals.entrySet()
                .flatMap { it.value.asJsonObject.getAsJsonArray("promotions") }.map { it.asJsonObject }
                .firstOrNull { it["id"].asString == g[1] }
                ?.let { html(promotionPage(resolve(it).asJsonObject)) } ?: fail(404, "No offer ${g[1]}")
            at("GET", "pages/([^/]+)") -> pages.getAsJsonObject("pages").getAsJsonObject(g[1])
                ?.let { html(page(resolve(it).asJsonObject)) } ?: fail(404, "No page ${g[1]}")
            at("GET", "files/([^/]+)\\.pdf") -> pages.getAsJsonObject("documents").get(g[1])
                ?.let { Reply(200, "application/pdf", pdf(it.asString)) } ?: fail(404, "No document ${g[1]}")
            at("GET", "images/([^/]+)\\.png") -> Reply(200, "image/png", png(colorOf(g[1])))
            at("GET", "images/([^/]+)\\.svg") -> Reply(200, "image/svg+xml", svg(colorOf(g[1]), g[1]))
            else -> fail(404, "No route $method /$path")
        }
    }

    private fun html(text: String) = Reply(200, "text/html; charset=utf-8", text.toByteArray())

    /** One feed page: [items] cut by [pageSize], with the next page's url while items remain. */
    private fun page(items: List<JsonElement>, page: Int, nextUrl: (Int) -> String): JsonObject {
        val from = (page - 1) * pageSize
        return obj(
            "data" to JsonArray().apply { items.drop(from).take(pageSize).forEach(::add) },
            "meta" to obj("next_url" to if (from + pageSize < items.size) nextUrl(page + 1) else null)
        )
    }

    /** Stored articles of every feed, group children included, each once. */
    private fun articles(): List<JsonObject> {
        fun flatten(o: JsonObject): List<JsonObject> =
            listOf(o) + (o.getAsJsonArray("items")?.flatMap { flatten(it.asJsonObject) } ?: emptyList())
        return feeds.entrySet().flatMap { it.value.asJsonArray }.flatMap { flatten(it.asJsonObject) }
            .filter { it.str("type") in ARTICLE_TYPES }.distinctBy { it.str("uuid") ?: it.str("url") }
    }

    private fun widget(id: String) = deals.getAsJsonObject(id)

    /** Answer of a map_locations_url: polylines of [lng, lat] points under "data". */
    private fun mapSegments(polylines: JsonArray): JsonElement = obj("data" to polylines)

    /** A copy of [e] with the tokens described on the class replaced. */
    private fun resolve(e: JsonElement): JsonElement = when {
        e.isJsonObject -> JsonObject().also { o -> e.asJsonObject.entrySet().forEach { o.add(token(it.key).asString, resolve(it.value)) } }
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(resolve(it)) } }
        e.isJsonPrimitive && e.asJsonPrimitive.isString -> token(e.asString)
        else -> e
    }

    private fun token(s: String): JsonPrimitive {
        val m = TIME_TOKEN.matchEntire(s) ?: return JsonPrimitive(s.replace("{base}", baseUrl))
        val n = m.groupValues[2].ifEmpty { "0" }.toLong()
        return when (m.groupValues[1]) {
            "now" -> JsonPrimitive(Instant.now().epochSecond + n)
            "iso" -> JsonPrimitive(ISO.format(Instant.now().plusSeconds(n)))
            else -> JsonPrimitive(LocalDate.now().plusDays(n).toString())
        }
    }

    companion object {
        private val AUTH_PREFIXES = listOf("api/", "community/", "city_pulse/", "citizen/", "referral/")
        private val ARTICLE_TYPES = setOf("external", "internal", "commercial", "community", "calendar")
        private val TIME_TOKEN = Regex("\\{(now|iso|day)([+-]\\d+)?}")
        private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneId.systemDefault())

        /**
         * Starts a server answering with [token] as its X-Newspaper-Token (default: env
         * NEWSPAPER_TOKEN, empty when unset) on [port] (0: a free one), serving [dataDir].
         */
        @JvmStatic
        @JvmOverloads
        fun start(
            token: String = System.getenv("NEWSPAPER_TOKEN").orEmpty(),
            port: Int = 0,
            dataDir: File = defaultDataDir()
        ) = BackendServer(token, port, dataDir)

        /**
         * The system property `backend.data` or env BACKEND_DATA, else `stubs/server/data` in the
         * working directory or the nearest parent holding it.
         */
        @JvmStatic
        fun defaultDataDir(): File {
            (System.getProperty("backend.data") ?: System.getenv("BACKEND_DATA"))?.let { return File(it) }
            return generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
                .map { File(it, "stubs/server/data") }.firstOrNull { it.isDirectory }
                ?: error("stubs/server/data not found above ${System.getProperty("user.dir")}")
        }

        /** Runs alone on the port given as argument or env BACKEND_PORT (default 8080) until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: System.getenv("BACKEND_PORT")?.toIntOrNull() ?: 8080
            val server = start(port = port)
            println(server.baseUrl)
            Thread.currentThread().join()
        }
    }
}

internal fun obj(vararg members: Pair<String, Any?>) = JsonObject().apply {
    members.forEach { (k, v) ->
        add(k, when (v) {
            null -> JsonNull.INSTANCE
            is JsonElement -> v
            is Number -> JsonPrimitive(v)
            is Boolean -> JsonPrimitive(v)
            else -> JsonPrimitive(v.toString())
        })
    }
}

internal fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
