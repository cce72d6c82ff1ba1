/*
 * Saves each found value into foundSoFar before retiming, so retimeRunning reads the latest one.
 */
package org.obdelix.eksiengelplus.feature.lists

internal suspend fun OperationsActivity.observeFound() {
    collecting.found.collect { foundSoFar = it; retimeRunning() }
}
