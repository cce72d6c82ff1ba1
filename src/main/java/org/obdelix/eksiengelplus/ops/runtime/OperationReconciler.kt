/*
 * Brings the checkpoint table and WorkManager back into agreement after a restart or a crash, and
 * stops a run on request.
 */
package org.obdelix.eksiengelplus.ops.runtime

import androidx.work.WorkManager
import androidx.work.await
import javax.inject.Inject
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.ops.engine.OperationState

/** Repairs and stops operation runs across the database, WorkManager and the command bus. */
class OperationReconciler @Inject constructor(
    private val db: EksiDatabase,
    private val workManager: WorkManager,
    private val commands: OperationCommandBus,
) {
    /**
     * Makes every checkpoint match the work that really exists for it: one that no work will run
     * is enqueued again (IDLE), marked interrupted (RUNNING), paused (PAUSING) or finished as
     * stopped (STOPPING). Then the next queued request starts when no run is live.
     */
    suspend fun reconcile() {
        for (cp in db.checkpoints().all()) {
            if (hasWork(cp.operationId)) continue
            val now = System.currentTimeMillis()
            when (cp.state) {
                OperationState.IDLE.name -> OperationWorker.enqueueExisting(workManager, cp.operationId)
                OperationState.RUNNING.name ->
                    db.checkpoints().setState(cp.operationId, OperationState.INTERRUPTED.name, now)
                OperationState.PAUSING.name -> db.checkpoints().setState(cp.operationId, OperationState.PAUSED.name, now)
                OperationState.STOPPING.name -> OperationWorker.finish(db, cp.operationId, stopped = true)
            }
        }
        OperationWorker.startNextQueued(workManager, db)
    }

    /**
     * Stops the run of [operationId]; true when a run was stopped. A run in progress ends itself
     * on the STOP command; one that is not running is logged as stopped at once.
     */
    suspend fun stop(operationId: String): Boolean {
        db.checkpoints().get(operationId) ?: return false
        if (hasWork(operationId)) {
            commands.post(operationId, OperationCommand.STOP)
            db.checkpoints().setState(operationId, OperationState.STOPPING.name, System.currentTimeMillis())
        } else {
            OperationWorker.finish(db, operationId, stopped = true)
            OperationWorker.startNextQueued(workManager, db)
        }
        return true
    }

    private suspend fun hasWork(operationId: String): Boolean =
        workManager.getWorkInfosForUniqueWork(OperationWorker.workName(operationId)).await()
            .any { !it.state.isFinished }
}
