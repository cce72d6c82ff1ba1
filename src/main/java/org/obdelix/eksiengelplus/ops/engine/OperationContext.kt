/*
 * Defines the services a running operation relies on: permits that pace reads and actions, a
 * per-nick filter, checkpointing of an OperationCursor with accompanying effects, progress and
 * outcome reporting, logging and cancellation checks. Several members default to allowing or doing
 * nothing, so an implementation overrides only what it needs.
 */
package org.obdelix.eksiengelplus.ops.engine

import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.TargetType

interface OperationContext {

    val request: OperationRequest
    val startCursor: OperationCursor

    /**
     * Both permit calls suspend, so the calling coroutine waits for its turn rather than blocking
     * a thread.
     */
    suspend fun awaitReadPermit()

    suspend fun awaitActionPermit()

    /** Whether this target may be processed. Defaults to allowed. */
    suspend fun allows(nick: String): Boolean = true

    /** Saves the given cursor together with optional effects. */
    suspend fun checkpoint(
        cursor: OperationCursor,
        effects: suspend () -> Unit = { },
    )

    suspend fun publishProgress(progress: OperationProgress)

    /** Reports how many targets were found while collecting. Default no-op. */
    suspend fun publishCollecting(found: Int) {}

    /** Records the outcome for a single target. Default no-op. */
    suspend fun recordOutcome(
        mode: BanMode,
        targetType: TargetType,
        id: Long,
        outcome: RelationOutcome,
        nick: String? = null,
    ) {}

    /** Records a target. Default no-op. */
    suspend fun recordTarget(nick: String, id: Long) {}

    suspend fun log(message: String)

    suspend fun ensureActive()
}
