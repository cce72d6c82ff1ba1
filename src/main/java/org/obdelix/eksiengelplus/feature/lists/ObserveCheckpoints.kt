/*
 * Renders running operations from each checkpoint list the database flow emits.
 */
package org.obdelix.eksiengelplus.feature.lists

internal suspend fun OperationsActivity.observeCheckpoints() {
    db.checkpoints().observeAll().collect { renderRunning(it) }
}
