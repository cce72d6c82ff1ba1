/*
 * Turns this device's queued, checkpointed and completed runner rows into one snapshot per task
 * id, then compares that snapshot with the shared history rows. The map from local is the input
 * that reconcile expects, and reconcile yields new or changed rows to upsert plus task ids to
 * delete. Every upserted row has pushed set to false. Counts in merged rows only grow, and status
 * changes on existing rows go through HistoryWire.merge.
 */
package org.obdelix.eksiengelplus.ops.runtime

import org.obdelix.eksiengelplus.database.CompletedOperationEntity
import org.obdelix.eksiengelplus.database.HistoryTaskEntity
import org.obdelix.eksiengelplus.database.OperationCheckpointEntity
import org.obdelix.eksiengelplus.database.QueuedTaskEntity
import org.obdelix.eksiengelplus.ops.engine.OperationRequest

/**
 * Merges this device's runner tables with the shared history mirror.
 */
object TaskStates {
    /** One week in milliseconds. */
    const val RECENT_MS: Long = 7 * 24 * 60 * 60 * 1000L

    /**
     * Later puts replace earlier ones with the same id, so a checkpoint overrides a completed row
     * and a queued row overrides both; completed and queued rows with a null task id are skipped.
     */
    fun local(
        queued: List<QueuedTaskEntity>,
        checkpoints: List<OperationCheckpointEntity>,
        completed: List<CompletedOperationEntity>,
    ): Map<String, LocalTask> =
        buildMap {
            completed.forEach { row ->
                val id = row.taskId ?: return@forEach
                // planned is the larger of processed and successful plus failed: processed 5,
                // successful 4 and failed 3 give 7. A stopped row maps to STOPPED, any other to
                // DONE.
                put(
                    id,
                    LocalTask(
                        taskId = id,
                        status = if (row.stopped) "STOPPED" else "DONE",
                        requestJson = row.requestJson,
                        planned = maxOf(row.processed, row.successful + row.failed),
                        performed = row.processed,
                        successful = row.successful,
                        createdAt = row.startedAt,
                    ),
                )
            }
            // planned never falls below processed here: total 10 and processed 12 give 12.
            checkpoints.forEach { row ->
                put(
                    row.operationId,
                    LocalTask(
                        taskId = row.operationId,
                        status = HistoryWire.statusOf(row.state),
                        requestJson = row.requestJson,
                        planned = maxOf(row.total, row.processed),
                        performed = row.processed,
                        successful = row.successful,
                        createdAt = row.startedAt,
                    ),
                )
            }
            // Queued rows carry no counts. Last so a queued task overrides earlier states.
            queued.forEach { row ->
                val id = row.taskId ?: return@forEach
                put(
                    id,
                    LocalTask(id, "QUEUED", row.payloadJson, 0, 0, 0, row.enqueuedAt),
                )
            }
        }

    /**
     * Merges the local task states into the known mirror rows, returning the
     * rows to upsert and the task ids to delete.
     */
    fun reconcile(
        known: List<HistoryTaskEntity>,
        local: Map<String, LocalTask>,
        actorId: Long?,
        describe: (OperationRequest) -> String,
    ): Reconciled {
        val upserts = mutableListOf<HistoryTaskEntity>()
        val deletes = mutableListOf<String>()
        // If two mirror rows share a task id, associateBy keeps the last one.
        val byId = known.associateBy { it.taskId }

        local.values.forEach { task ->
            val existing = byId[task.taskId]
            // Lost rows are left alone.
            if (existing?.status == "LOST") return@forEach
            // A local STOPPED turns into CANCELLED only when the mirror row has cancelRequested
            // set; every other status passes through unchanged.
            val status =
                if (existing?.cancelRequested == true && task.status == "STOPPED") {
                    "CANCELLED"
                } else {
                    task.status
                }
            // A task missing from the mirror becomes a new row, with its description cut to 200
            // characters.
            if (existing == null) {
                // Without a decodable request no row is created.
                val request =
                    task.requestJson
                        ?.let { runCatching { HistoryJson.decodeFromString(OperationRequest.serializer(), it) }.getOrNull() }
                        ?: return@forEach
                upserts +=
                    HistoryTaskEntity(
                        task.taskId,
                        0,
                        status,
                        request.source.pk,
                        request.mode.pk,
                        describe(request).take(200),
                        task.requestJson,
                        actorId,
                        task.planned,
                        task.performed,
                        task.successful,
                        task.createdAt,
                    )
                return@forEach
            }
            // Counters take the larger of the mirror and local values, so a stale side never
            // lowers them: mirror performed 8 and local 5 stays 8.
            val merged =
                existing.copy(
                    status = HistoryWire.merge(existing.status, status),
                    // Keep the recorded actor; fall back to the local one.
                    actorId = existing.actorId ?: actorId,
                    planned = maxOf(existing.planned, task.planned),
                    performed = maxOf(existing.performed, task.performed),
                    successful = maxOf(existing.successful, task.successful),
                )
            // Only changed rows are upserted, marked as not yet pushed.
            if (merged.copy(pushed = existing.pushed) != existing) {
                upserts += merged.copy(pushed = false)
            }
        }

        val announced = local.keys
        // Finished rows that are not yet pushed match neither branch of the when, so they are kept
        // unchanged.
        known.forEach { remote ->
            if (remote.taskId in announced) return@forEach
            when {
                // Unfinished rows without a local run are cancelled.
                remote.status != "LOST" && remote.status !in HistoryWire.TERMINAL ->
                    upserts += remote.copy(status = "CANCELLED", pushed = false)
                // Lost rows, and finished rows already pushed, are dropped.
                remote.pushed || remote.status == "LOST" -> deletes += remote.taskId
            }
        }
        return Reconciled(upserts, deletes)
    }
}
