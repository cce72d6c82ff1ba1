/*
 * Marks an OperationContext that wants to hear about rate limits, so its pacing can wait longer.
 */
package org.obdelix.eksiengelplus.ops.engine

/** Implemented by a context whose pacing lengthens its waits after a rate limit. */
interface RateLimitAware {
    /** The site asked to wait [seconds] before the next action. */
    suspend fun onRateLimited(seconds: Int)
}
