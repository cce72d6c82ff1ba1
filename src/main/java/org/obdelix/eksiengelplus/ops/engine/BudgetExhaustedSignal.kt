package org.obdelix.eksiengelplus.ops.engine

/**
 * Internal control-flow signal thrown to unwind in-flight work when the run's
 * foreground budget is used up.
 */
internal class BudgetExhaustedSignal : RuntimeException("foreground budget exhausted")
