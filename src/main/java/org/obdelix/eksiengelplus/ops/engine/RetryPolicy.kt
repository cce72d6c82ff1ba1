/*
 * Maps a per-target RelationResult and attempt number to a Decision for the runner. SessionExpired
 * yields GiveUp from decide but also makes isTerminalForOperation true, so the caller has to check
 * both to stop the whole operation.
 */
package org.obdelix.eksiengelplus.ops.engine

import org.obdelix.eksiengelplus.eksi.client.RelationResult

/**
 * Pure decision logic: given how one target request turned out and which
 * attempt just failed, tell the runner whether to finish, wait out a rate
 * limit, or give up on the target.
 *
 * The one failure mode that ends the *whole operation* instead of a single
 * target -- [RelationResult.SessionExpired] -- is reported separately via
 * [isTerminalForOperation].
 */
class RetryPolicy(
    private val maxAttempts: Int = DEFAULT_MAX_ATTEMPTS,
) {
    /**
     * With the default of 3, RateLimited on attempt 2 yields RetryAfter and on attempt 3 yields
     * GiveUp. Every other failure gives up at once, whatever the attempt.
     */
    fun decide(
        result: RelationResult,
        attempt: Int,
    ): Decision =
        when (result) {
            is RelationResult.Success,
            is RelationResult.AlreadyInState,
            -> Decision.Done

            is RelationResult.RateLimited ->
                if (attempt < maxAttempts) {
                    // The wait is taken unchanged from the result, with no backoff added here.
                    Decision.RetryAfter(result.retryAfterSeconds)
                } else {
                    Decision.GiveUp
                }

            is RelationResult.SelfTarget,
            is RelationResult.SessionExpired,
            is RelationResult.Failed,
            -> Decision.GiveUp
        }

    /** True when [result] ends the operation, not just the current target. */
    fun isTerminalForOperation(result: RelationResult): Boolean = result is RelationResult.SessionExpired

    sealed interface Decision {
        /** The target is finished (applied, or confirmed already in the desired state). */
        data object Done : Decision

        /** Give up on this target; the caller should move on to the next one. */
        data object GiveUp : Decision

        /** Pause for [seconds], then try the same target again. */
        data class RetryAfter(
            val seconds: Int,
        ) : Decision
    }

    companion object {
        const val DEFAULT_MAX_ATTEMPTS = 3
    }
}
