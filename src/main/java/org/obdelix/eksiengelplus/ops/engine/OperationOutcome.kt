/*
 * End states of an operation: completed, stopped, or paused generally, for auth or for budget.
 */
package org.obdelix.eksiengelplus.ops.engine

enum class OperationOutcome {
    COMPLETED,
    PAUSED,
    STOPPED,
    PAUSED_AUTH,
    PAUSED_BUDGET,
}
