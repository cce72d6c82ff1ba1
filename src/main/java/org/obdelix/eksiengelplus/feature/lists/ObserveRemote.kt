/*
 * Renders remote tasks each time the database flow emits a list.
 */
package org.obdelix.eksiengelplus.feature.lists

internal suspend fun OperationsActivity.observeRemote() {
    db.remoteTasks().observeAll().collect { renderRemote(it) }
}
