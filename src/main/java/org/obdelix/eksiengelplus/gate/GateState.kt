/*
 * The update gate's stored state: what the last accepted policy required, the highest wall-clock
 * time seen, and where the update can be fetched. It is kept as JSON; a missing or unreadable
 * value gives the fresh state, which requires nothing.
 */
package org.obdelix.eksiengelplus.gate

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Gate state as a value; [Gate] returns changed copies of it. */
@Serializable
data class GateState(
    /** Highest wall-clock time observed (epoch millis). */
    val maxWallMs: Long = 0L,
    /** Issue time of the accepted policy; 0 before any. */
    val policyIssuedAt: Long = 0L,
    /** The minimum version code, which only ever rises. */
    val stickyMin: Int = 0,
    val revoked: Set<Int> = emptySet(),
    val latest: Int = 0,
    val downloadUrl: String? = null,
    val sha256: String? = null,
    /** Operator messages by language code. */
    val messages: Map<String, String> = emptyMap(),
    /** When the running obligation to update began; 0 when there is none. */
    val requiredSinceMs: Long = 0L,
) {
    fun encode(): String = json.encodeToString(serializer(), this)

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun decode(s: String?): GateState =
            s?.let { runCatching { json.decodeFromString(serializer(), it) }.getOrNull() } ?: GateState()
    }
}
