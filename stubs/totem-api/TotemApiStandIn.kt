// Stand-in for the Totem cloud API (it commands the routers): in-memory state from seed.json; networks keyed by MAC.
package com.torsarix.totem.standin

import com.google.gson.*
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

class TotemApiStandIn(seed: File) {

    private val gson = Gson()
    private val db = JsonParser().parse(seed.readText()).asJsonObject
    private val accounts = db.getAsJsonArray("accounts").map { it.asJsonObject.apply { addProperty("uuid", uuid()) } }.toMutableList()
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

    private inner class Call(val args: List<String>, exchange: HttpExchange) {
        val json: JsonElement by lazy { runCatching { JsonParser().parse(exchange.requestBody.reader()) }.getOrElse { throw Fail(400) } }
        val body get() = json as? JsonObject ?: throw Fail(400)
        val account by lazy { sessions[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")] ?: throw Fail(401) }
        val net: JsonObject by lazy {
            networks.getAsJsonObject(args[0])?.takeIf { JsonPrimitive(args[0]) in account.arr("home_wifis") } ?: throw Fail(404)
        }

        fun item(list: String) = net.item(list, args[1])
        fun str(key: String) = (body[key] as? JsonPrimitive)?.asString?.ifEmpty { null } ?: throw Fail(400)
        fun bool(key: String) = (body[key] as? JsonPrimitive)?.takeIf { it.isBoolean }?.asBoolean ?: throw Fail(400)
    }

    private val routes = linkedMapOf<String, Call.() -> Any?>(
        "POST oauth/token" to { token() },
        "POST users" to { newAccount("email", obj("email" to str("email"), "name" to str("name"), "password" to str("password"))) },
        "POST users/google" to { newAccount("google_token", obj("google_token" to str("google_token"))) },
        "GET subscription" to { subscription().also { if (account.arr("home_wifis").size() == 0) throw Fail(404) } },
        "POST subscription/claim" to { claim() },
        "POST push-tokens" to { account.arr("push_tokens").apply { JsonPrimitive(str("token")).let { if (it !in this) add(it) } } },
        "DELETE push-tokens" to { JsonArray().also { account.add("push_tokens", it) } },
        "GET networks/*/topology" to { obj("nodes" to net["topology"]) },
        "POST networks/*/onboarding" to { obj("transaction_id" to uuid(), "status" to "in_progress").also { net.arr("onboardings").add(it) } },
        "GET networks/*/onboarding/*" to { onboarding(cancel = false) },
        "DELETE networks/*/onboarding/*" to { onboarding(cancel = true) },
        "GET networks/*/wifi/main" to { obj("ifaces" to net["main_wifi"]) },
        "PUT networks/*/wifi/main" to { changeMainWifi() },
        "GET networks/*/wifi/guest" to { net["guest_wifis"] },
        "GET networks/*/wifi/guest/default" to {
            net.list("guest_wifis").run { firstOrNull { it["default"]?.asBoolean == true } ?: firstOrNull() ?: throw Fail(404) }
        },
        "GET networks/*/wifi/guest/*" to { item("guest_wifis") },
        "POST networks/*/wifi/guest/*/start" to {
            item("guest_wifis").apply {
                addProperty("ssid", str("ssid"))
                body["password"]?.let { add("password", it) }
                add("timeout", body["timeout"])
                addProperty("enabled", true)
            }
        },
        "POST networks/*/wifi/guest/*/stop" to { item("guest_wifis").apply { addProperty("enabled", false); add("timeout", null) } },
        "GET networks/*/members" to { net["members"] },
        "GET networks/*/members/*" to { item("members") },
        "PUT networks/*/members/*/alias" to { item("members").apply { addProperty("alias", str("alias")) } },
        "PUT networks/*/members/*/pause" to { item("members").apply { addProperty("paused", bool("paused")) } },
        "POST networks/*/children/pause" to { pauseChildren(true) },
        "POST networks/*/children/resume" to { pauseChildren(false) },
        "GET networks/*/access-policy" to { net["access_policy"] },
        "PUT networks/*/access-policy" to {
            obj("mode" to str("mode"), "blocked_sites" to (body["blocked_sites"] as? JsonArray ?: JsonArray())).also { net.add("access_policy", it) }
        },
        "GET networks/*/station-profiles" to { net["station_profiles"] },
        "GET networks/*/station-profiles/*" to { item("station_profiles") },
        "PUT networks/*/station-profiles/*" to {
            item("station_profiles").apply { listOf("parental_control", "type", "state").forEach { k -> body[k]?.let { add(k, it) } } }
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
        "GET software/*/*/features" to { obj("features" to (db["software"].asJsonObject.getAsJsonObject(args[0])?.get(args[1]) ?: throw Fail(404))) },
        "POST measures/networks/*/devices/*/test" to {
            val speed = speed(args[1])
            val test = obj("id" to uuid(), "device_id" to args[1], "download" to speed["download"], "upload" to speed["upload"], "date" to now())
            net.arr("speed_tests").add(test)
            obj("test_id" to test["id"])
        },
        "GET measures/networks/*/devices/*/test" to { speedTests() },
        "GET measures/networks/*/devices/*/test/*" to { speedTests().firstOrNull { it["id"].asString == args[2] } ?: throw Fail(404) },
        "POST measures/networks/*/diagnostics" to { diagnose(bool("speed_test")) },
        "GET measures/networks/*/diagnostics" to { net.list("diagnostics").reversed().sortedByDescending { it["start_date"].asString } },
        "GET measures/networks/*/diagnostics/*" to { item("diagnostics") }
    )

    private fun handle(exchange: HttpExchange) {
        val request = listOf(exchange.requestMethod) + exchange.requestURI.path.trim('/').split('/')
        val (code, response) = try {
            val (pattern, route) = routes.entries.map { it.key.split(' ', '/') to it.value }
                .firstOrNull { (p, _) -> p.size == request.size && p.zip(request).all { (a, b) -> a == "*" || a == b } } ?: throw Fail(404)
            Call(request.filterIndexed { i, _ -> pattern[i] == "*" }, exchange).run {
                if (pattern[1] != "oauth" && pattern[1] != "users") account
                200 to route()
            }
        } catch (fail: Fail) {
            fail.code to obj("error" to fail.code)
        } catch (e: RuntimeException) {
            500 to obj("error" to e.toString())
        }
        val bytes = gson.toJson(response).toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }

    private fun JsonObject.arr(key: String): JsonArray = getAsJsonArray(key) ?: JsonArray().also { add(key, it) }

    private fun JsonObject.list(key: String) = arr(key).map { it.asJsonObject }

    private fun JsonObject.item(key: String, id: String, idKey: String = "id") = list(key).firstOrNull { it[idKey].asString == id } ?: throw Fail(404)

    private fun findAccount(key: String, value: String) = accounts.firstOrNull { (it[key] as? JsonPrimitive)?.asString == value }

    private fun uuid() = UUID.randomUUID().toString()

    private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

    private fun Call.token(): Any {
        listOf("client_id", "client_secret").forEach { str(it) }
        val user = when (str("grant_type")) {
            "password" -> str("password").let { password -> findAccount("email", str("username"))?.takeIf { it["password"].asString == password } }
                ?: throw Fail(401)
            "google" -> findAccount("google_token", str("google_token")) ?: throw Fail(400)
            else -> throw Fail(400)
        }
        val token = uuid()
        sessions[token] = user
        return obj("access_token" to token, "user_uuid" to user["uuid"])
    }

    private fun newAccount(key: String, account: JsonObject): Any {
        if (findAccount(key, account[key].asString) != null) throw Fail(409)
        account.addProperty("uuid", uuid())
        accounts.add(account)
        return obj("uuid" to account["uuid"], "email" to account["email"], "name" to account["name"])
    }

    private fun Call.subscription() = obj("home_wifis" to account.arr("home_wifis"))

    /** Body {mac, pin} or {qr: "TOTEM;MAC:<mac>;PIN:<pin>;"}. */
    private fun Call.claim(): Any {
        val qr = body["qr"]?.asString
        val label = when {
            qr == null -> mapOf("MAC" to str("mac"), "PIN" to str("pin"))
            qr.startsWith("TOTEM;") -> qr.split(';').filter { ':' in it }.associate { it.substringBefore(':') to it.substringAfter(':') }
            else -> throw Fail(400)
        }
        val mac = JsonPrimitive(label["MAC"] ?: throw Fail(400))
        if (networks.getAsJsonObject(mac.asString)?.get("pin")?.asString != label["PIN"]) throw Fail(400)
        val owner = accounts.firstOrNull { mac in it.arr("home_wifis") }
        if (owner == null) account.arr("home_wifis").add(mac) else if (owner !== account) throw Fail(400)
        return subscription()
    }

    /** A running onboarding completes when read, adopting the pending nodes. */
    private fun Call.onboarding(cancel: Boolean) = net.item("onboardings", args[1], "transaction_id").apply {
        if (this["status"].asString == "in_progress") addProperty("status", when {
            cancel -> "cancelled"
            net.arr("pending_nodes").size() == 0 -> "no_device_found"
            else -> "completed".also { net.arr("topology").addAll(net.remove("pending_nodes").asJsonArray) }
        })
    }

    private fun Call.changeMainWifi(): Any {
        val changes = (json as? JsonArray ?: throw Fail(400)).map { it.asJsonObject }
        val ifaces = changes.map { change -> net.list("main_wifi").firstOrNull { it["band"] == change["band"] } ?: throw Fail(400) }
        changes.zip(ifaces).forEach { (change, iface) -> listOf("ssid", "password").forEach { k -> change[k]?.let { iface.add(k, it) } } }
        return obj("ifaces" to net["main_wifi"])
    }

    private fun Call.pauseChildren(paused: Boolean) = net.list("station_profiles").filter { it["parental_control"].asBoolean }
        .map { net.item("members", it["id"].asString).apply { addProperty("paused", paused) } }

    private fun Call.status() = obj("id" to args[0], "online" to net["online"], "reboots" to net["reboots"])

    private fun Call.speed(device: String) = net["speeds"].asJsonObject.getAsJsonObject(device) ?: throw Fail(404)

    private fun Call.speedTests() = speed(args[1]).let { net.list("speed_tests").filter { it["device_id"].asString == args[1] } }

    private fun Call.diagnose(speedTest: Boolean): Any {
        val speed = speed(args[0])
        fun devices(signal: String) = net.list("members").filter { it["signal"].asString == signal }.map { it["id"] }
        val diagnostic = obj(
            "id" to uuid(), "start_date" to now(), "end_date" to now(),
            "speed_test_download" to if (speedTest) speed["download"] else 0, "speed_test_upload" to if (speedTest) speed["upload"] else 0,
            "interference_5ghz" to net["interference_5ghz"],
            "service_quality_fair_devices" to devices("fair"), "service_quality_poor_devices" to devices("poor")
        )
        net.arr("diagnostics").add(diagnostic)
        return obj("id" to diagnostic["id"])
    }
}

/** Arguments: <seed.json> <port>. */
fun main(args: Array<String>) {
    TotemApiStandIn(File(args[0])).start(args[1].toInt())
    println("Totem API stand-in on http://localhost:${args[1]}/")
}
