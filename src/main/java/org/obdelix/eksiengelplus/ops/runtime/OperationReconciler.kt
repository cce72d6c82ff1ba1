/*
 * Brings the checkpoint table and WorkManager back into agreement after a restart or a crash, and
 * stops a run on request.
 */
package org.obdelix.eksiengelplus.ops.runtime

import androidx.work.WorkManager
import javax.inject.Inject
import org.obdelix.eksiengelplus.database.EksiDatabase

/** Repairs and stops operation runs across the database, WorkManager and the command bus. */
class OperationReconciler @Inject constructor(
    private val db: EksiDatabase,
    private val workManager: WorkManager,
    private val commands: OperationCommandBus,
) {
    /** Makes every checkpoint match the work that really exists for it. */
    suspend fun reconcile(): Unit =
        TODO("Running operations: OperationWorker, pacing, queue, notifications, reconciler, commands")

    /** Stops the run of [operationId]; true when a run was stopped. */
    suspend fun stop(operationId: String): Boolean =
        TODO("Running operations: OperationWorker, pacing, queue, notifications, reconciler, commands")
}
