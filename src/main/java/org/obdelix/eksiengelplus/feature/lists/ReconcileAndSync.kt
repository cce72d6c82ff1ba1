/*
 * Reconciles first, then runs one history sync, and clears the refresh indicator only after both
 * suspend calls return.
 */
package org.obdelix.eksiengelplus.feature.lists

internal suspend fun OperationsActivity.reconcileAndSync() {
    reconciler.reconcile()
    historySync.syncOnce(true)
    refresh.isRefreshing = false
}
