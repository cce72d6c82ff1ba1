/*
 * Starts each of the activity's six onCreate tasks in its own coroutine in the caller's scope.
 */
package org.obdelix.eksiengelplus.feature.lists

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OnCreateLaunchers(
    private val activity: OperationsActivity
) {
    /**
     * Returns as soon as all six are launched, without waiting; they run concurrently in no fixed
     * order.
     */
    suspend fun launchAll(scope: CoroutineScope) {
        scope.launch { activity.observeCheckpoints() }
        scope.launch { activity.observeQueued() }
        scope.launch { activity.observeFinished() }
        scope.launch { activity.observeRemote() }
        scope.launch { activity.observeFound() }
        scope.launch { activity.observeWaiting() }
    }
}
