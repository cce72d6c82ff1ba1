/*
 * Appends an operation request to the persisted queue behind the live run. The request is stored
 * as serialized JSON with the next sequence number and the QUEUED state.
 */
package org.obdelix.eksiengelplus.ops.runtime

import kotlinx.serialization.json.Json
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.database.QueuedTaskEntity
import org.obdelix.eksiengelplus.ops.engine.OperationRequest

/** Persists [request] to the queued-task table. Returns false when no run is live and nothing was queued. */
internal suspend fun enqueueQueued(
    db: EksiDatabase,
    request: OperationRequest,
    operationId: String,
): Boolean {
    // A task is only queued behind a live run.
    if (OperationWorker.liveCount(db) == 0) return false
    // The new seq is one past the current maximum: with a table maximum of 4, this task gets 5 and
    // sorts after every task already queued.
    db.queuedTasks().enqueue(
        QueuedTaskEntity(
            seq = db.queuedTasks().maxSeq() + 1,
            banSourcePk = request.source.pk,
            banModePk = request.mode.pk,
            targetTypePk = request.targetType.pk,
            clickSourcePk = request.clickSource?.pk,
            payloadJson = Json.encodeToString(OperationRequest.serializer(), request),
            status = "QUEUED",
            enqueuedAt = System.currentTimeMillis(),
            taskId = operationId,
        ),
    )
    return true
}
