/*
 * Helpers that tasks call while paging: a stop check with progress and read pacing, and forwarding
 * a rate-limit penalty.
 */
package org.obdelix.eksiengelplus.ops.engine

/** Stop check and progress report, then wait for the next read permit. */
suspend fun OperationContext.collectPage(found: Int) {
    ensureActive()
    publishCollecting(found)
    awaitReadPermit()
}

/** Tell the gate we were rate-limited, when whoever owns it cares. */
suspend fun OperationContext.penalizeRateLimit(seconds: Int) {
    (this as? RateLimitAware)?.onRateLimited(seconds)
}
