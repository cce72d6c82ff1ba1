/*
 * Deletes a single checkpoint from the activity's database, matched only by its operation id.
 */
package org.obdelix.eksiengelplus.feature.lists

import org.obdelix.eksiengelplus.database.OperationCheckpointEntity

internal class RemoveCheckpoint(
    private val activity: OperationsActivity,
    private val cp: OperationCheckpointEntity
) {
    suspend fun run() {
        activity.db.checkpoints().remove(cp.operationId)
    }
}
