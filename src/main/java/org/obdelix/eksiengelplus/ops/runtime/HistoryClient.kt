/*
 * Wraps the history-sync HTTP endpoints as suspend calls that return parsed JSON. enroll, call and
 * callList all funnel into send, which picks the auth header, runs the blocking OkHttp call on the
 * IO dispatcher and parses the reply. Any non-2xx status becomes an HttpError, so callers only
 * ever see successful bodies or an exception. The device token that enroll returns is what later
 * calls pass as `token`.
 */
package org.obdelix.eksiengelplus.ops.runtime

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Device-token client for the history-sync endpoints. Calls without a device token authenticate
 * with the module `X-API-Key`; paired calls send an `Authorization: Device <token>` header instead.
 */
class HistoryClient(private val http: OkHttpClient, reportUrl: String, private val apiKey: String) {

    /**
     * Keeps everything before the first "/api/", so a report URL of the form <origin>/api/x/
     * becomes <origin>/api/sync/. If the URL has no "/api/", the whole string is kept and
     * "/api/sync/" is appended to it.
     */
    private val base = reportUrl.substringBefore("/api/") + "/api/sync/"

    /**
     * `code` 0 marks a reply that was 2xx but unusable. `body` holds the parsed error object when
     * the server sent one.
     */
    class HttpError(val code: Int, val body: JsonObject?) : IOException("history sync HTTP $code")

    /**
     * Label and version are cut to 64 and 16 characters before sending.
     */
    suspend fun enroll(label: String, version: String): String {
        val body = buildJsonObject {
            put("client", JsonPrimitive("ANDROID"))
            put("label", JsonPrimitive(label.take(64)))
            put("version", JsonPrimitive(version.take(16)))
        }
        /**
         * A reply that is blank, not valid JSON or not an object gives null here, and that is
         * raised as HttpError(0, null).
         */
        val resp = call("POST", "enroll/", body, token = null) ?: throw HttpError(0, null)
        /**
         * An object without a string device_token is raised with the object attached, so the
         * caller can inspect what came back.
         */
        return resp["device_token"]?.jsonPrimitive?.contentOrNull ?: throw HttpError(0, resp)
    }

    /** Sends `method` to `path` expecting an object. `token == null` ⇒ the apikey-only (enroll) tier. */
    suspend fun call(method: String, path: String, body: JsonObject? = null, token: String?): JsonObject? =
        send(method, path, body, token) as? JsonObject

    /** Sends `method` to `path` expecting a list; anything else yields an empty list. */
    suspend fun callList(method: String, path: String, token: String): JsonArray =
        send(method, path, null, token) as? JsonArray ?: JsonArray(emptyList())

    /**
     * Any method other than POST or DELETE falls through to GET. A POST with a null body still
     * sends "{}".
     */
    private suspend fun send(method: String, path: String, body: JsonObject?, token: String?): JsonElement? =
        withContext(Dispatchers.IO) {
            val builder = Request.Builder().url(base + path).addHeader("Accept", "application/json")
            if (token == null) builder.addHeader("X-API-Key", apiKey)
            else builder.addHeader("Authorization", "Device $token")
            val payload = body?.toString()?.toRequestBody(JSON)
            if (method == "POST") builder.post(payload ?: "{}".toRequestBody(JSON))
            else if (method == "DELETE") builder.delete()
            else builder.get()

            http.newCall(builder.build()).execute().use { resp ->
                val raw = resp.body?.string().orEmpty()
                // Parse failures are swallowed, so a 2xx reply with malformed JSON yields null
                // rather than an exception.
                val parsed = if (raw.isBlank()) null
                else runCatching { HistoryJson.parseToJsonElement(raw) }.getOrNull()
                // The status is checked only after reading the body, so the error can carry the
                // server's JSON object. A non-object error body is dropped.
                if (!resp.isSuccessful) throw HttpError(resp.code, parsed as? JsonObject)
                parsed
            }
        }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
