/*
 * Applies a verified version policy to stored gate state and turns that state into a run decision,
 * returning new copies each time. accept first folds the time in through tick, then drops stale or
 * expired policies, raises the sticky minimum and sets the deadline. evaluate and message read
 * only what accept stored.
 */
package org.obdelix.eksiengelplus.gate

/** The version policy as a pure value. Every time-dependent operation takes the current wall-clock
 * time as an argument. A clock that goes backwards widens no window: the highest time ever seen
 * counts.
 */
internal object Gate {

    /** Folds a newly observed wall-clock time into the monotonic high-water mark. */
    fun tick(state: GateState, nowWallMs: Long): GateState =
        state.copy(maxWallMs = maxOf(state.maxWallMs, nowWallMs))

    /** Accepts a verified policy: never lowers the guaranteed minimum. A policy from before the
     * current one, and one whose validity ended before the observed time, are rejected outright.
     */
    fun accept(
        state: GateState,
        policy: AppPolicy,
        channel: String,
        versionCode: Int,
        nowWallMs: Long,
    ): GateState {
        val observed = tick(state, nowWallMs)
        // Strict comparison: a policy with the same issue time as the stored one is processed
        // again, which is how a re-fetch restates it.
        if (policy.issuedAt < observed.policyIssuedAt) return observed
        val validUntil = policy.expiresAt
        // A null expiry means no limit, and an expiry equal to the high-water time already counts
        // as expired.
        if (validUntil != null && validUntil <= observed.maxWallMs) return observed
        val section = policy.channels[channel]
        // The minimum only ratchets up: with stickyMin 40 and a channel minimum of 35 it stays 40,
        // and a channel missing from the policy contributes 0.
        val mandatory = maxOf(observed.stickyMin, section?.minVersionCode ?: 0)
        // The revoked list is replaced rather than merged, so a policy without this channel clears
        // it.
        val revoked = section?.revokedVersionCodes.orEmpty()
        val requiredSince =
            when {
                // Zero means no obligation is running for this build.
                mandatory <= versionCode && versionCode !in revoked -> 0L
                // A NEW obligation gets a full window from the observed time; a restated one keeps
                // the original deadline, so re-fetching the feed can neither postpone enforcement
                // nor reset a countdown that already expired.
                observed.stickyMin > versionCode || versionCode in observed.revoked ->
                    if (observed.requiredSinceMs > 0L) observed.requiredSinceMs else observed.maxWallMs
                else -> observed.maxWallMs
            }
        // latest never sits below the minimum: a latest of 30 with a minimum of 40 stores 40.
        return observed.copy(
            stickyMin = mandatory,
            revoked = revoked,
            latest = maxOf(section?.latestVersionCode ?: 0, mandatory),
            policyIssuedAt = policy.issuedAt,
            downloadUrl = section?.apkUrl,
            sha256 = section?.sha256,
            messages = policy.messages,
            requiredSinceMs = requiredSince,
        )
    }

    /** Whether the installed build may run right now. */
    fun evaluate(state: GateState, versionCode: Int): GateDecision =
        when {
            // Revocation is checked first, so a revoked build that is also below the minimum
            // reports Revoked.
            versionCode in state.revoked -> GateDecision.Revoked(versionCode, state.requiredSinceMs)
            versionCode < state.stickyMin -> GateDecision.UpdateRequired(state.stickyMin, state.requiredSinceMs)
            versionCode < state.latest -> GateDecision.UpdateAvailable(state.latest)
            else -> GateDecision.Allow
        }

    /** The operator's Turkish message if provided, otherwise the English text. */
    fun message(state: GateState): String? =
        state.messages["tr"] ?: state.messages["en"]
}
