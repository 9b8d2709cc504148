// Stand-in for the Totem cloud API (the server that commands the routers): in-memory state seeded from seed.json.
package com.torsarix.totem.standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

/** Serves the HTTP contract of the Totem SDK. Networks are keyed by the Totem's MAC. */
class TotemApiStandIn(seed: String) {

    constructor(seed: File) : this(seed.readText())

    private val gson = Gson()
    private val db = JsonParser().parse(seed).asJsonObject
    private val accounts = db.getAsJsonArray("accounts")
    private val networks = db.getAsJsonObject("networks")
    private val sessions = HashMap<String, JsonObject>()
    private var server: HttpServer? = null

    fun start(port: Int) = apply {
        server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext("/", ::handle)
            start()
        }
    }

    fun stop() {
        server?.stop(0)
    }

    private class Fail(val code: Int) : Exception()

    /** One request: [args] are the path segments matched by "*". */
    private inner class Call(val args: List<String>, exchange: HttpExchange) {
        val json: JsonElement by lazy { runCatching { JsonParser().parse(exchange.requestBody.reader()) }.getOrElse { throw Fail(400) } }
        val body get() = json as? JsonObject ?: throw Fail(400)
        val account by lazy { sessions[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")] ?: throw Fail(401) }
        val net: JsonObject by lazy {
            if (account.arr("home_wifis").contains(JsonPrimitive(args[0]))) networks.getAsJsonObject(args[0]) else throw Fail(404)
        }

        fun str(key: String) = body[key]?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() } ?: throw Fail(400)
        fun bool(key: String) = body[key]?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean ?: throw Fail(400)
    }

    private val routes: Map<String, Call.() -> JsonElement> = linkedMapOf(
        "POST oauth/token" to { token() },
        "POST users" to { newAccount(obj("email" to str("email"), "name" to str("name"), "password" to str("password")), "email") },
        "POST users/google" to { newAccount(obj("google_token" to str("google_token")), "google_token") },
        "GET subscription" to { if (account.arr("home_wifis").size() == 0) throw Fail(404) else subscription() },
        "POST subscription/claim" to { claim() },
        "POST push-tokens" to { account.arr("push_tokens").apply { JsonPrimitive(str("token")).let { if (!contains(it)) add(it) } } },
        "DELETE push-tokens" to { JsonArray().also { account.add("push_tokens", it) } },
        "GET networks/*/topology" to { obj("nodes" to net["topology"]) },
        "POST networks/*/onboarding" to {
            obj("transaction_id" to UUID.randomUUID().toString(), "status" to "in_progress").also { net.arr("onboardings").add(it) }
        },
        "GET networks/*/onboarding/*" to { onboarding() },
        "DELETE networks/*/onboarding/*" to {
            net.item("onboardings", args[1]).apply { if (this["status"].asString == "in_progress") addProperty("status", "cancelled") }
        },
        "GET networks/*/wifi/main" to { obj("ifaces" to net["main_wifi"]) },
        "PUT networks/*/wifi/main" to { changeMainWifi() },
        "GET networks/*/wifi/guest" to { net["guest_wifis"] },
        "GET networks/*/wifi/guest/default" to {
            net.arr("guest_wifis").let { all -> all.firstOrNull { it.asJsonObject["default"]?.asBoolean == true } ?: all.firstOrNull() ?: throw Fail(404) }
        },
        "GET networks/*/wifi/guest/*" to { net.item("guest_wifis", args[1]) },
        "POST networks/*/wifi/guest/*/start" to {
            net.item("guest_wifis", args[1]).apply {
                addProperty("ssid", str("ssid"))
                body["password"]?.takeUnless { it.isJsonNull }?.let { add("password", it) }
                add("timeout", body["timeout"])
                addProperty("enabled", true)
            }
        },
        "POST networks/*/wifi/guest/*/stop" to { net.item("guest_wifis", args[1]).apply { addProperty("enabled", false); add("timeout", null) } },
        "GET networks/*/members" to { net["members"] },
        "GET networks/*/members/*" to { net.item("members", args[1]) },
        "PUT networks/*/members/*/alias" to { net.item("members", args[1]).apply { addProperty("alias", str("alias")) } },
        "PUT networks/*/members/*/pause" to { net.item("members", args[1]).apply { addProperty("paused", bool("paused")) } },
        "POST networks/*/children/pause" to { pauseChildren(true) },
        "POST networks/*/children/resume" to { pauseChildren(false) },
        "GET networks/*/access-policy" to { net["access_policy"] },
        "PUT networks/*/access-policy" to {
            obj("mode" to str("mode"), "blocked_sites" to (body["blocked_sites"] as? JsonArray ?: JsonArray())).also { net.add("access_policy", it) }
        },
        "GET networks/*/station-profiles" to { net["station_profiles"] },
        "GET networks/*/station-profiles/*" to { net.item("station_profiles", args[1]) },
        "PUT networks/*/station-profiles/*" to {
            net.item("station_profiles", args[1]).apply { listOf("parental_control", "type", "state").forEach { k -> body[k]?.let { add(k, it) } } }
        },
        "GET devices/*/status" to { status() },
        "POST devices/*/reboot" to {
            net.addProperty("reboots", net["reboots"].asInt + 1)
            status()
        },
        "GET devices/*/led" to { obj("color" to net["led"]) },
        "PUT devices/*/led" to {
            net.addProperty("led", str("color"))
            obj("color" to net["led"])
        },
        "GET software/*/*/features" to {
            obj("features" to (db.getAsJsonObject("software").getAsJsonObject(args[0])?.get(args[1]) ?: throw Fail(404)))
        },
        "POST measures/networks/*/devices/*/test" to {
            val speed = net.getAsJsonObject("speeds").getAsJsonObject(args[1]) ?: throw Fail(404)
            val id = UUID.randomUUID().toString()
            net.arr("speed_tests").add(obj("id" to id, "device_id" to args[1], "download" to speed["download"], "upload" to speed["upload"], "date" to now()))
            obj("test_id" to id)
        },
        "GET measures/networks/*/devices/*/test" to { speedTests() },
        "GET measures/networks/*/devices/*/test/*" to { speedTests().firstOrNull { it.asJsonObject["id"].asString == args[2] } ?: throw Fail(404) },
        "POST measures/networks/*/diagnostics" to { diagnose(bool("speed_test")) },
        "GET measures/networks/*/diagnostics" to { JsonArray().apply { net.arr("diagnostics").reversed().sortedByDescending { it.asJsonObject["start_date"].asString }.forEach(::add) } },
        "GET measures/networks/*/diagnostics/*" to { net.item("diagnostics", args[1]) }
    )

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val (code, response) = try {
            val (key, route) = routes.entries.firstOrNull { (key, _) ->
                val pattern = key.substringAfter(' ').split('/')
                key.substringBefore(' ') == exchange.requestMethod && pattern.size == path.size && pattern.indices.all { pattern[it] == "*" || pattern[it] == path[it] }
            } ?: throw Fail(404)
            val call = Call(path.filterIndexed { i, _ -> key.substringAfter(' ').split('/')[i] == "*" }, exchange)
            if (!key.startsWith("POST oauth/") && !key.startsWith("POST users")) call.account
            200 to call.route()
        } catch (fail: Fail) {
            fail.code to obj("error" to fail.code)
        } catch (e: RuntimeException) {
            e.printStackTrace()
            500 to obj("error" to 500)
        }
        val bytes = gson.toJson(response).toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }

    private fun JsonObject.arr(key: String): JsonArray = getAsJsonArray(key) ?: JsonArray().also { add(key, it) }

    private fun JsonObject.item(key: String, id: String) = arr(key).map { it.asJsonObject }.firstOrNull { it["id"].asString == id } ?: throw Fail(404)

    private fun findAccount(key: String, value: String) =
        accounts.map { it.asJsonObject }.firstOrNull { it[key]?.takeIf { v -> v.isJsonPrimitive }?.asString == value }

    private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

    private fun Call.token(): JsonElement {
        str("client_id")
        str("client_secret")
        val user = when (str("grant_type")) {
            "password" -> str("password").let { password -> findAccount("email", str("username"))?.takeIf { it["password"].asString == password } ?: throw Fail(401) }
            "google" -> findAccount("google_token", str("google_token")) ?: throw Fail(400)
            else -> throw Fail(400)
        }
        return obj("access_token" to UUID.randomUUID().toString(), "user_uuid" to user["uuid"]).also { sessions[it["access_token"].asString] = user }
    }

    private fun newAccount(account: JsonObject, key: String): JsonElement {
        if (findAccount(key, account[key].asString) != null) throw Fail(409)
        account.addProperty("uuid", UUID.randomUUID().toString())
        accounts.add(account)
        return obj("uuid" to account["uuid"], "email" to account["email"], "name" to account["name"])
    }

    private fun Call.subscription() = obj("home_wifis" to account.arr("home_wifis"))

    /** Body {mac, pin} or {qr: "TOTEM;MAC:<mac>;PIN:<pin>;"}; the network must be free or already the caller's. */
    private fun Call.claim(): JsonElement {
        val qr = body["qr"]?.asString
        val label = when {
            qr == null -> mapOf("MAC" to str("mac"), "PIN" to str("pin"))
            qr.startsWith("TOTEM;") -> qr.split(';').filter { ':' in it }.associate { it.substringBefore(':') to it.substringAfter(':') }
            else -> throw Fail(400)
        }
        val mac = JsonPrimitive(label["MAC"] ?: throw Fail(400))
        if (networks.getAsJsonObject(mac.asString)?.get("pin")?.asString != label["PIN"]) throw Fail(400)
        val owner = accounts.firstOrNull { it.asJsonObject.arr("home_wifis").contains(mac) }
        if (owner == null) account.arr("home_wifis").add(mac) else if (owner !== account) throw Fail(400)
        return subscription()
    }

    /** A running onboarding completes on its first read, adopting the network's pending nodes. */
    private fun Call.onboarding() = net.item("onboardings", args[1]).apply {
        if (this["status"].asString == "in_progress") {
            val pending = net.arr("pending_nodes")
            net.arr("topology").addAll(pending)
            net.add("pending_nodes", JsonArray())
            addProperty("status", if (pending.size() > 0) "completed" else "no_device_found")
        }
    }

    private fun Call.changeMainWifi(): JsonElement {
        val ifaces = (json as? JsonArray ?: throw Fail(400)).map { it.asJsonObject }
        val targets = ifaces.map { iface -> net.arr("main_wifi").map { it.asJsonObject }.firstOrNull { it["band"] == iface["band"] } ?: throw Fail(400) }
        ifaces.zip(targets).forEach { (iface, target) -> listOf("ssid", "password").forEach { k -> iface[k]?.let { target.add(k, it) } } }
        return obj("ifaces" to net["main_wifi"])
    }

    private fun Call.pauseChildren(paused: Boolean): JsonElement {
        val children = net.arr("station_profiles").map { it.asJsonObject }.filter { it["parental_control"].asBoolean }.map { it["id"].asString }
        return JsonArray().apply { children.forEach { add(net.item("members", it).apply { addProperty("paused", paused) }) } }
    }

    private fun Call.status() = obj("id" to args[0], "online" to net["online"], "reboots" to net["reboots"])

    private fun Call.speedTests(): JsonArray {
        if (net.getAsJsonObject("speeds").getAsJsonObject(args[1]) == null) throw Fail(404)
        return JsonArray().apply { net.arr("speed_tests").filter { it.asJsonObject["device_id"].asString == args[1] }.forEach(::add) }
    }

    /** Speeds of the network's own Totem; fair and poor devices from the members' signal quality. */
    private fun Call.diagnose(speedTest: Boolean): JsonElement {
        val speed = net.getAsJsonObject("speeds").getAsJsonObject(args[0])
        val members = net.arr("members").map { it.asJsonObject }
        fun quality(signal: String) = members.filter { it["signal"].asString == signal }.map { it["id"].asString }
        val id = UUID.randomUUID().toString()
        net.arr("diagnostics").add(obj(
            "id" to id, "start_date" to now(), "end_date" to now(),
            "speed_test_download" to if (speedTest) speed["download"] else 0, "speed_test_upload" to if (speedTest) speed["upload"] else 0,
            "interference_5ghz" to net["interference_5ghz"],
            "service_quality_fair_devices" to quality("fair"), "service_quality_poor_devices" to quality("poor")
        ))
        return obj("id" to id)
    }
}

/** Runs the stand-in: `<seed.json> <port>`. */
fun main(args: Array<String>) {
    TotemApiStandIn(File(args[0])).start(args[1].toInt())
    println("Totem API stand-in on http://localhost:${args[1]}/")
}
