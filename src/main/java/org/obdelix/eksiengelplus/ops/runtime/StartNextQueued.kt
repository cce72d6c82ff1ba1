/*
 * Promotes the next queued task to a running one by taking it from the queue and upserting a fresh
 * checkpoint keyed by its task id.
 */
package org.obdelix.eksiengelplus.ops.runtime

import org.obdelix.eksiengelplus.database.EksiDatabase

/**
 * Takes the next queued task and writes a fresh checkpoint for it.
 * Null when nothing is queued.
 */
internal suspend fun claimNextQueued(db: EksiDatabase): QueuedRun? {
    val next = OperationWorker.takeNextQueued(db) ?: return null
    db.checkpoints().upsert(
        OperationWorker.freshCheckpoint(next.taskId, next.request),
    )
    return next
}
