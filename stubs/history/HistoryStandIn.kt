/* Stand-in for the history-sync backend and the telemetry report endpoint (HistorySync, HistoryClient, TelemetryWorker). */
package stubs.history

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.obdelix.eksiengelplus.ops.runtime.HistorySync

/**
 * A small history backend on 127.0.0.1 keeping accounts, devices, tasks, events, pairing codes
 * and requests, cancel flags and telemetry reports in memory. `/api/sync/enroll/` and
 * `/api/report/` take the API key, every other call `Authorization: Device <token>`. Tests read
 * and seed the public state; [failing] makes every call answer 503.
 */
class HistoryStandIn(port: Int = 0, private val apiKey: String = HistorySync.API_KEY) : AutoCloseable {
    class Device(val id: String, val token: String, var account: Long, val label: String, val client: String, var lastSeen: Long)
    class Task(val owner: Device, var fields: JsonObject, var seq: Long, var cancel: Boolean = false, var updatedAt: Long = 0)
    class Pairing(val id: Long, val account: Long, val claimant: Device, val expiresAt: Long, var state: String = "WAITING")

    val devices = LinkedHashMap<String, Device>()
    val tasks = LinkedHashMap<String, Task>()
    val events = LinkedHashMap<String, JsonObject>()
    /** Pairing codes: code to (account, expiry). */
    val codes = HashMap<String, Pair<Long, Long>>()
    val pairings = LinkedHashMap<Long, Pairing>()
    val telemetry = ArrayList<JsonObject>()
    @Volatile var failing = false
    var codeTtlMs = 10 * 60_000L
    private var seq = 0L
    private var nextId = 1L

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { ex -> try { synchronized(this@HistoryStandIn) { handle(ex) } } finally { ex.close() } }
        start()
    }

    /** The report URL to give the app (system property HistorySync.URL_PROPERTY). */
    val url: String get() = "http://127.0.0.1:${server.address.port}/api/report/"

    override fun close() = server.stop(0)

    private class Reply(val code: Int, val body: JsonElement = JsonObject(emptyMap())) : Exception()

    private fun handle(ex: HttpExchange) {
        val reply = try {
            if (failing) throw Reply(503)
            route(ex)
        } catch (r: Reply) {
            r
        }
        val bytes = reply.body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(reply.code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.trim('/').split('/')
        val method = ex.requestMethod
        val raw = ex.requestBody.readBytes().decodeToString()
        val body = if (raw.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(raw).jsonObject
        val now = System.currentTimeMillis()
        if (path.take(2) == listOf("api", "report")) {
            keyed(ex)
            telemetry += body
            return Reply(200)
        }
        if (path.take(2) != listOf("api", "sync")) throw Reply(404)
        val p = path.drop(2)
        if (method == "POST" && p == listOf("enroll")) {
            keyed(ex)
            val account = nextId++
            val d = Device(UUID.randomUUID().toString(), UUID.randomUUID().toString(), account,
                body.str("label"), body.str("client"), now)
            devices[d.id] = d
            return Reply(200, buildJsonObject { put("device_token", d.token); put("device_id", d.id) })
        }
        val me = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Device ")
            ?.let { t -> devices.values.find { it.token == t } } ?: throw Reply(401)
        me.lastSeen = now
        fun task(id: String) = tasks[id]?.takeIf { it.owner.account == me.account } ?: throw Reply(404)
        return when {
            method == "GET" && p == listOf("devices") -> Reply(200, JsonArray(devices.values.filter { it.account == me.account }.map {
                buildJsonObject {
                    put("id", it.id); put("label", it.label); put("client", it.client)
                    put("last_seen", it.lastSeen); put("current", it === me)
                }
            }))
            method == "DELETE" && p.size == 2 && p[0] == "devices" -> {
                val d = devices[p[1]]?.takeIf { it.account == me.account } ?: throw Reply(404)
                devices.remove(d.id)
                tasks.values.filter { it.owner === d && it.fields.str("status") in setOf("QUEUED", "RUNNING") }
                    .forEach { it.fields = it.fields.with("status", JsonPrimitive("LOST")); it.seq = ++seq }
                Reply(200)
            }
            method == "DELETE" && p == listOf("account") -> {
                deleteAccount(me.account)
                Reply(200)
            }
            method == "POST" && p == listOf("tasks") -> {
                for (t in body["tasks"]!!.jsonArray.map { it.jsonObject }) {
                    val id = t.str("task_id")
                    val old = tasks[id]
                    if (old != null && old.owner !== me) continue
                    tasks[id] = Task(me, t, ++seq, old?.cancel ?: false, now)
                }
                Reply(200)
            }
            method == "POST" && p == listOf("events") -> {
                body["events"]!!.jsonArray.forEach { e ->
                    events.getOrPut(e.jsonObject.str("uuid")) { e.jsonObject.with("account", JsonPrimitive(me.account)) }
                }
                Reply(200, buildJsonObject { put("accepted", events.size) })
            }
            method == "GET" && p == listOf("changes") -> {
                val since = ex.requestURI.query?.substringAfter("since=")?.toLongOrNull() ?: 0
                val changed = tasks.values.filter { it.owner.account == me.account && it.seq > since }
                Reply(200, buildJsonObject {
                    put("cursor", seq)
                    put("tasks", JsonArray(changed.map {
                        JsonObject(it.fields + mapOf(
                            "mine" to JsonPrimitive(it.owner === me),
                            "device_label" to JsonPrimitive(it.owner.label),
                            "device_client" to JsonPrimitive(it.owner.client),
                            "cancel_requested" to JsonPrimitive(it.cancel),
                            "updated_at" to JsonPrimitive(it.updatedAt),
                        ))
                    }))
                })
            }
            method == "POST" && p.size == 3 && p[0] == "tasks" && p[2] == "cancel" -> {
                task(p[1]).apply { cancel = true; seq = ++this@HistoryStandIn.seq }
                Reply(200)
            }
            method == "POST" && p.size == 3 && p[0] == "tasks" && p[2] == "take" -> {
                val t = task(p[1])
                if (t.fields.str("status") != "QUEUED" || t.cancel) throw Reply(409, buildJsonObject { put("error", "busy") })
                t.cancel = true
                t.seq = ++seq
                Reply(200, buildJsonObject { put("request", t.fields["request"]!!) })
            }
            method == "POST" && p == listOf("pair", "start") -> {
                val code = (100000..999999).random().toString()
                codes[code] = me.account to now + codeTtlMs
                Reply(200, buildJsonObject { put("code", code); put("expires_at", now + codeTtlMs) })
            }
            method == "GET" && p == listOf("pair", "requests") -> Reply(200, JsonArray(
                pairings.values.filter { it.account == me.account && it.state == "WAITING" && it.expiresAt > now }.map {
                    buildJsonObject { put("id", it.id); put("label", it.claimant.label); put("client", it.claimant.client) }
                },
            ))
            method == "POST" && p.size == 4 && p.take(2) == listOf("pair", "requests") -> {
                val r = pairings[p[2].toLongOrNull()]?.takeIf { it.account == me.account } ?: throw Reply(404)
                if (r.state != "WAITING" || r.expiresAt <= now || r.claimant.id !in devices) throw Reply(410)
                if (p[3] == "approve") {
                    val old = r.claimant.account
                    r.claimant.account = me.account
                    tasks.values.filter { it.owner === r.claimant }.forEach { it.seq = ++seq }
                    if (devices.values.none { it.account == old }) {
                        events.replaceAll { _, e -> if (e.str("account") == "$old") e.with("account", JsonPrimitive(me.account)) else e }
                        deleteAccount(old)
                    }
                    r.state = "APPROVED"
                } else {
                    r.state = "DENIED"
                }
                Reply(200)
            }
            method == "POST" && p == listOf("pair", "claim") -> {
                val (account, expiresAt) = codes[body.str("code")] ?: throw Reply(404)
                if (expiresAt <= now || account !in devices.values.map { it.account }) throw Reply(410)
                val r = Pairing(nextId++, account, me, expiresAt)
                pairings[r.id] = r
                Reply(200, buildJsonObject { put("request_id", r.id) })
            }
            method == "GET" && p.size == 3 && p.take(2) == listOf("pair", "claims") -> {
                val r = pairings[p[2].toLongOrNull()]?.takeIf { it.claimant === me } ?: throw Reply(404)
                if (r.state == "WAITING" && r.expiresAt <= now) r.state = "EXPIRED"
                Reply(200, buildJsonObject { put("state", r.state) })
            }
            else -> throw Reply(404)
        }
    }

    private fun keyed(ex: HttpExchange) {
        if (ex.requestHeaders.getFirst("X-API-Key") != apiKey) throw Reply(401)
    }

    /** Removes an account's devices, tasks, events, codes and pairings. */
    private fun deleteAccount(account: Long) {
        devices.values.removeAll { it.account == account }
        tasks.values.removeAll { it.owner.account == account }
        events.values.removeAll { it["account"]?.jsonPrimitive?.content == "$account" }
        codes.values.removeAll { it.first == account }
        pairings.values.removeAll { it.account == account }
    }

    private fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.content ?: throw Reply(400)

    private fun JsonObject.with(key: String, value: JsonElement) = JsonObject(this + (key to value))
}

/** Runs the stand-in alone: `main [port]` prints the report URL to set as eksiengelplus.historyUrl. */
fun main(args: Array<String>) {
    val standIn = HistoryStandIn(args.firstOrNull()?.toInt() ?: 0)
    println("History stand-in: -D${HistorySync.URL_PROPERTY}=${standIn.url}")
    Thread.currentThread().join()
}
