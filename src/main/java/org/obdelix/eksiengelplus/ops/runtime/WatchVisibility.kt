/*
 * Feeds the worker's visibility flow into a VisibilityCollector, so this call stays suspended
 * while collection runs.
 */
package org.obdelix.eksiengelplus.ops.runtime

/**
 * Keeps the run's foreground hold in step with the visibility signal, for as long as
 * the calling scope lives.
 */
internal suspend fun OperationWorker.watchVisibility(budget: ForegroundBudget) {
    visibility.visible.collect(VisibilityCollector(budget))
}
