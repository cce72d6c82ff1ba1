/*
 * Deletes the checkpoint of every pending operation from the activity's database, one by one,
 * keyed by operation id.
 */
package org.obdelix.eksiengelplus.feature.lists

import org.obdelix.eksiengelplus.database.OperationCheckpointEntity

internal class RemovePendingCheckpoints(
    private val pending: List<OperationCheckpointEntity>,
    private val activity: OperationsActivity
) {
    suspend fun run() {
        // An empty list deletes nothing.
        pending.forEach { entity ->
            activity.db.checkpoints().remove(entity.operationId)
        }
    }
}
