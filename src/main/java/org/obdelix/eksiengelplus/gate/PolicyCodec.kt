/*
 * Verifies a signed JSON envelope and turns its payload into an AppPolicy for one app id. verify
 * checks the envelope's size and algorithm tag, decodes the Base64 payload and signature, and
 * accepts them if any supplied EC key verifies the signature. Only then is the payload text handed
 * to parse, whose app field must match. parse keeps malformed channel or message entries out
 * rather than failing, and every failure ends as null.
 */
package org.obdelix.eksiengelplus.gate

import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

internal object PolicyCodec {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    // Trusted EC public keys (Base64, X.509 encoded); a policy signed by any of them is accepted.
    val PUBLIC_KEYS: List<String> = listOf(
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEmpAcIdckdfHQd2acThkHG5xroivAMU9E3BCg9sFGnlyHyABNb8gk/uF25CsbAca8Ds69cQDWxnvXa4GmCtma0A==",
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEcfxP4nYytvzTxBlqNESNX2ZoT+s0NikB49vzr5h0+Jkz1Pn9vVZ25/zr7Q+ozGnPn9yoVCpj6eis3uN2KdpOFw==",
    )

    fun publicKey(base64: String): PublicKey =
        KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(base64)))

    fun publicKeys(): List<PublicKey> = PUBLIC_KEYS.map(::publicKey)

    /**
     * Measured in UTF-16 chars via String.length, not in bytes.
     */
    private const val MAX_ENVELOPE = 64 * 1024

    // Verification order: size → alg → signature → version → app. Any failure returns null.
    fun verify(envelope: String, appId: String, keys: List<PublicKey> = publicKeys()): AppPolicy? = runCatching {
        if (envelope.length > MAX_ENVELOPE) return null
        val obj = json.parseToJsonElement(envelope).jsonObject
        if (obj.str("alg") != "ES256") return null
        val payloadBytes = Base64.getDecoder().decode(obj.str("payload") ?: return null)
        val sigBytes = Base64.getDecoder().decode(obj.str("sig") ?: return null)
        if (keys.isEmpty()) return null
        // Each key runs in its own runCatching, so a key that throws only counts as a non-match
        // and the next key is still tried.
        val jcaOk = keys.any { runCatching {
            val s = Signature.getInstance("SHA256withECDSA")
            s.initVerify(it); s.update(payloadBytes); s.verify(sigBytes)
        }.getOrDefault(false) }
        if (!jcaOk) return null
        // The signature covers the raw payload bytes, so the JSON is read only after they are
        // verified.
        val policy = parse(String(payloadBytes, Charsets.UTF_8))
        if (policy == null || policy.app != appId) return null
        policy
    }.getOrNull()

    internal fun parse(payload: String): AppPolicy? {
        val obj = json.parseToJsonElement(payload).jsonObject
        // str takes primitive content, so both "1" and the number 1 pass.
        if (obj.str("v") != "1") return null
        val channels = (obj["channels"] as? JsonObject)?.entries?.mapNotNull { (name, el) ->
            val c = el as? JsonObject ?: return@mapNotNull null
            // If the minimum version is unreadable, the channel is dropped.
            val min = c.str("minVersionCode")?.toIntOrNull() ?: return@mapNotNull null
            // Non-integer entries are skipped and duplicates collapse in the set.
            val revoked = (c["revokedVersionCodes"] as? JsonArray)
                ?.mapNotNull { (it as? JsonPrimitive)?.intOrNull }?.toSet().orEmpty()
            name to ChannelPolicy(min, revoked,
                latestVersionCode = c.str("latestVersionCode")?.toIntOrNull(),
                apkUrl = c.str("apkUrl")?.takeIf { it.startsWith("https://") },
                sha256 = c.str("sha256")?.lowercase()?.takeIf { s ->
                    s.length == 64 && s.all { it in "0123456789abcdef" }
                })
        }?.toMap().orEmpty()
        // Blank or non-primitive values are dropped, and the rest are cut to 500 chars.
        val message = (obj["message"] as? JsonObject)?.entries
            ?.mapNotNull { (k, v) -> (v as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }?.let { k to it.take(500) } }
            ?.toMap().orEmpty()
        // Times are read as seconds, so 1700 gives 1700000 millis; a missing issuedAt or app
        // rejects the policy.
        val issuedAt = obj.str("issuedAt")?.toLongOrNull() ?: return null
        return AppPolicy(
            issuedAt = issuedAt * 1000L,
            expiresAt = obj.str("expiresAt")?.toLongOrNull()?.times(1000L),
            app = obj.str("app") ?: return null,
            channels = channels,
            messages = message,
        )
    }

    /**
     * JsonNull, objects and arrays yield null.
     */
    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
}
