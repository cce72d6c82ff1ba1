/*
 * Deletes one queued task row from the activity's database, matched only by the task's id.
 */
package org.obdelix.eksiengelplus.feature.lists

import org.obdelix.eksiengelplus.database.QueuedTaskEntity

internal class RemoveQueuedTask(
    private val activity: OperationsActivity,
    private val task: QueuedTaskEntity
) {
    suspend fun run() {
        activity.db.queuedTasks().remove(task.id)
    }
}
