/*
 * Measures foreground time against a soft budget and a one-time warning threshold. The time is a
 * saved total plus the span since the stopwatch started. resume seeds the total and restarts the
 * clock, and holdForeground starts it only when stopped. releaseForeground clears everything, and
 * all state changes happen under the instance lock.
 */
package org.obdelix.eksiengelplus.ops.runtime

import kotlin.ranges.coerceAtLeast

/**
 * Tracks elapsed foreground time against a soft budget.
 *
 * The budget is advisory: callers use [shouldWarn] and [isExhausted] to decide
 * when to warn and when to release the foreground state.
 */
class ForegroundBudget(
    private val softBudgetMs: Long = DEFAULT_SOFT_BUDGET_MS,
    private val warnFraction: Double = DEFAULT_WARN_FRACTION,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    private var consumedMs: Long = 0L
    private var startedAt: Long? = null
    private var warned = false

    /** Starts timing, continuing from [alreadyConsumedMs]. */
    @Synchronized
    fun resume(alreadyConsumedMs: Long) {
        consumedMs = alreadyConsumedMs
        // Any span already running is discarded rather than added to the total.
        startedAt = clock()
    }

    /** Stops timing and resets the consumed time and the warning flag. */
    @Synchronized
    fun releaseForeground() {
        startedAt = null
        consumedMs = 0L
        warned = false
    }

    /** Starts the stopwatch if it is not already running. */
    @Synchronized
    fun holdForeground() {
        if (startedAt == null) startedAt = clock()
    }

    @Synchronized
    fun consumedMs(): Long {
        // While stopped, only the saved total counts.
        val start = startedAt ?: return consumedMs
        return consumedMs + (clock() - start)
    }

    fun isExhausted(): Boolean = consumedMs() >= softBudgetMs

    fun remainingMs(): Long = (softBudgetMs - consumedMs()).coerceAtLeast(0L)

    @Synchronized
    fun shouldWarn(): Boolean {
        if (warned) return false
        // With the defaults, the threshold is 0.8 × 18,000,000 = 14,400,000 ms. The warned flag
        // makes this return true only once until releaseForeground.
        if (consumedMs() < (softBudgetMs * warnFraction).toLong()) return false
        warned = true
        return true
    }

    companion object {
        /**
         * Five hours in milliseconds.
         */
        const val DEFAULT_SOFT_BUDGET_MS: Long = 5 * 60 * 60 * 1000L
        const val DEFAULT_WARN_FRACTION: Double = 0.8
    }
}
