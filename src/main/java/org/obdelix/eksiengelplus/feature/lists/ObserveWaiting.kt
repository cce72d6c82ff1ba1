/*
 * Saves each remaining value into waiting before retiming, so retimeRunning reads the latest one.
 */
package org.obdelix.eksiengelplus.feature.lists

internal suspend fun OperationsActivity.observeWaiting() {
    waits.remaining.collect { waiting = it; retimeRunning() }
}
