/*
 * Live counters of a running operation, published after each counted target.
 */
package org.obdelix.eksiengelplus.ops.engine

/** How far a run has got: [processed] of [total], split into [successful] and [failed]. */
data class OperationProgress(
    val processed: Int,
    val total: Int,
    val successful: Int,
    val failed: Int,
)
