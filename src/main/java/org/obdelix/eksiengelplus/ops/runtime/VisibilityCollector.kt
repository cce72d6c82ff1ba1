/*
 * Turns a boolean visibility flow into foreground-budget calls, making one call per emitted value.
 */
package org.obdelix.eksiengelplus.ops.runtime

import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds the foreground while hidden and releases it when visible.
 */
internal class VisibilityCollector(
    private val budget: ForegroundBudget,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Every emitted value triggers a call, even when it repeats the previous one.
        if (value) budget.releaseForeground() else budget.holdForeground()
    }
}
