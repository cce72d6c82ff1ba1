/*
 * Renders finished operations each time the recent(50) flow emits.
 */
package org.obdelix.eksiengelplus.feature.lists

internal suspend fun OperationsActivity.observeFinished() {
    db.completedOperations().recent(50).collect { renderFinished(it) }
}
