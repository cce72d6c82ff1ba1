/*
 * Asks the reconciler to stop a running operation by its checkpoint's operation id, and confirms
 * with a short toast.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.widget.Toast
import org.obdelix.eksiengelplus.database.OperationCheckpointEntity

internal class StopRunningOperation(
    private val activity: OperationsActivity,
    private val cp: OperationCheckpointEntity
) {
    suspend fun run() {
        val stopped = activity.reconciler.stop(cp.operationId)
        // No toast is shown when stop returns false.
        if (stopped) {
            Toast.makeText(activity, activity.getString(R.string.ops_stop_forced), Toast.LENGTH_SHORT).show()
        }
    }
}
