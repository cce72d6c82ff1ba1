/*
 * Renders queued tasks each time the database flow emits a list.
 */
package org.obdelix.eksiengelplus.feature.lists

internal suspend fun OperationsActivity.observeQueued() {
    db.queuedTasks().observeAll().collect { renderQueued(it) }
}
