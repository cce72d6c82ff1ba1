/*
 * Asks the history sync to cancel a remote task, then shows the user whether the cancel request
 * went out.
 */
package org.obdelix.eksiengelplus.feature.lists

import org.obdelix.eksiengelplus.database.RemoteTaskEntity

internal class CancelRemoteTask(
    private val activity: OperationsActivity,
    private val task: RemoteTaskEntity
) {
    suspend fun run() {
        // Any exception thrown by the cancel call shows the failure message.
        val success = runCatching { activity.historySync.cancelRemote(task.taskId) }.isSuccess
        activity.showMessage(
            UiMessage(
                activity.getString(if (success) R.string.ops_remote_cancel_sent else R.string.ops_remote_failed)
            )
        )
    }
}
