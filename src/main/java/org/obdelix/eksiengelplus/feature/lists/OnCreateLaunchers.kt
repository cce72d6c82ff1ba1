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
        scope.launch { onCreateTask1(activity) }
        scope.launch { onCreateTask2(activity) }
        scope.launch { onCreateTask3(activity) }
        scope.launch { onCreateTask4(activity) }
        scope.launch { onCreateTask5(activity) }
        scope.launch { onCreateTask6(activity) }
    }
}
