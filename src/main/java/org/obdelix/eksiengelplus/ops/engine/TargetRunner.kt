/*
 * Runs one relation operation (block, mute, follow and so on) over a list of targets, one target
 * at a time, starting from the context's saved cursor. Each target's positive id is taken or
 * scraped, then applied through the relation client, with retries decided by the retry policy.
 * Progress is published after every counted target and checkpointed every few targets. Pause, stop
 * and budget signals are caught and end the run with the cursor saved at the target in progress,
 * so a later run resumes there. A lost session ends the run the same way but reports that
 * authentication is needed.
 */
package org.obdelix.eksiengelplus.ops.engine

import kotlinx.coroutines.CancellationException
import org.obdelix.eksiengelplus.eksi.client.RelationClient
import org.obdelix.eksiengelplus.eksi.client.RelationResult
import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.model.toEksiSlug

/** Applies relation changes to a list of targets with checkpointing and retries. */
class TargetRunner(
    private val relations: RelationClient,
    private val scrape: ScrapeClient,
    private val retry: RetryPolicy = RetryPolicy(),
) {

    /** Block/mute lists of the current user; a null list means it could not be loaded. */
    private class Restrictions(private val blocked: Set<String>?, private val muted: Set<String>?) {
        /**
         * A list that could not be loaded answers true for every key, so each target gets the lift
         * call anyway; unlifted targets answer AlreadyInState and count as skipped, not failed.
         */
        fun isBlocked(key: String): Boolean = blocked?.contains(key) ?: true
        fun isMuted(key: String): Boolean = muted?.contains(key) ?: true
    }

    /**
     * Outcome of running a single target — three-valued so session death
     * pauses the op with the target still pending, instead of burning the
     * whole remaining list as failures.
     */
    private sealed interface Applied {
        data object Ok : Applied
        data object Failed : Applied
        data object SessionGone : Applied
    }

    suspend fun applyToAll(
        ctx: OperationContext,
        targets: List<Target>,
        checkpointEvery: Int = 5,
    ): OperationOutcome {
        var cursor = ctx.startCursor
        val mode = ctx.request.mode
        val targetType = ctx.request.targetType
        // An empty list returns at once, with no progress published and no checkpoint written.
        if (targets.isEmpty()) return OperationOutcome.COMPLETED
        // A request that also gives each target a BAN of another type takes both steps per target.
        ctx.request.thenApplyTo?.let { return applyPairToAll(ctx, targets, mode to targetType, BanMode.BAN to it, checkpointEvery) }
        ctx.publishProgress(
            OperationProgress(
                processed = cursor.processed,
                total = targets.size,
                successful = cursor.successful,
                failed = cursor.failed,
            ),
        )

        var i = cursor.index
        try {
        // Following a user is preceded by lifting any block and mute on that user, so the lists
        // are only needed for FOLLOW with BAN. Their page budget scales with the targets still
        // left, not with the full list.
        val restrictions =
            if (targetType == TargetType.FOLLOW && mode == BanMode.BAN) {
                restrictionsToLift(ctx, targets.size - cursor.index)
            } else {
                null
            }

            while (i < targets.size) {
                // Pause, stop and budget signals raised here or in any awaited call below land in
                // the catch blocks with i still pointing at the unfinished target.
                ctx.ensureActive()
                val target = targets[i]
                val nick = target.nick

                // A filtered-out target counts as processed but neither successful nor failed.
                // Like the unresolved-id case, it continues without the periodic checkpoint or
                // progress publish.
                if (!ctx.allows(nick)) {
                    cursor = cursor.copy(index = i + 1, processed = cursor.processed + 1)
                    i++
                    continue
                }

                // A stored id of zero or less is ignored and the nick is resolved instead; a
                // resolved id of zero or less also counts as unresolved.
                val id = target.id?.takeIf { it > 0 } ?: resolveId(ctx, nick)?.takeIf { it > 0 }
                if (id == null) {
                    cursor = cursor.copy(processed = cursor.processed + 1, failed = cursor.failed + 1)
                    i++
                    continue
                }
                ctx.recordTarget(nick, id)

                var applied: Applied = Applied.Ok
                if (restrictions != null) {
                    val slug = nick.toEksiSlug()
                    // Lists hold slugs, so the nick is slugged the same way walkRestrictions slugs
                    // the scraped nicks. Block is lifted first, then mute, then the requested
                    // action; each step runs only if the previous one returned Ok.
                    if (restrictions.isBlocked(slug)) {
                        applied = performWithRetry(ctx, BanMode.UNDOBAN, TargetType.USER, id, nick)
                    }
                    if (applied == Applied.Ok && restrictions.isMuted(slug)) {
                        applied = performWithRetry(ctx, BanMode.UNDOBAN, TargetType.MUTE, id, nick)
                    }
                }
                if (applied == Applied.Ok) {
                    applied = performWithRetry(ctx, mode, targetType, id, nick)
                }
                when (applied) {
                    is Applied.Ok -> {
                        cursor = cursor.copy(processed = cursor.processed + 1, successful = cursor.successful + 1)
                        i++
                    }
                    // Target was NOT applied: leave it pending so the resumed
                    // op retries it (checkpoint before pausing).
                    is Applied.SessionGone -> {
                        // The checkpoint uses index i, not i + 1, and the counters stay as they
                        // were. On resume the same target starts over, including any lift steps
                        // that already succeeded.
                        ctx.checkpoint(cursor.copy(index = i))
                        return OperationOutcome.PAUSED_AUTH
                    }
                    is Applied.Failed -> {
                        cursor = cursor.copy(processed = cursor.processed + 1, failed = cursor.failed + 1)
                        i++
                    }
                }
                // With the default of 5, the checkpoint fires once i reaches 5, 10, 15 and so on.
                // It stores the index of the next target to run.
                if (i % checkpointEvery == 0) ctx.checkpoint(cursor.copy(index = i))
                ctx.publishProgress(
                    OperationProgress(
                        processed = cursor.processed,
                        total = targets.size,
                        successful = cursor.successful,
                        failed = cursor.failed,
                    ),
                )
            }
            // The final checkpoint marks the whole list as done, even when the last periodic one
            // already covered it.
            ctx.checkpoint(cursor.copy(index = targets.size))
            return OperationOutcome.COMPLETED
        } catch (e: PauseSignal) {
            return park(ctx, cursor, i, OperationOutcome.PAUSED)
        } catch (e: StopSignal) {
            return park(ctx, cursor, i, OperationOutcome.STOPPED)
        } catch (e: BudgetExhaustedSignal) {
            return park(ctx, cursor, i, OperationOutcome.PAUSED_BUDGET)
        }
    }

    /**
     * Saves the cursor at the given index so the interrupted target is retried on resume. It then
     * returns the outcome chosen by the caller.
     */
    private suspend fun park(ctx: OperationContext, cursor: OperationCursor, at: Int, outcome: OperationOutcome): OperationOutcome {
        try {
            ctx.checkpoint(cursor.copy(index = at))
        } catch (e: StopSignal) {
            // a stop raised while checkpointing overrides the pending outcome
            return OperationOutcome.STOPPED
        }
        return outcome
    }

    /**
     * Per target apply [first] then [second], same cursor/resume/failure
     * story as [applyToAll]. A target counts as failed if either step
     * fails; [second] only runs once [first] succeeded.
     */
    suspend fun applyPairToAll(
        ctx: OperationContext,
        targets: List<Target>,
        first: Pair<BanMode, TargetType>,
        second: Pair<BanMode, TargetType>,
        checkpointEvery: Int = 5,
    ): OperationOutcome {
        // Unlike applyToAll, this method never runs the block/mute lift pre-pass; the two steps
        // are fixed by the caller.
        if (targets.isEmpty()) return OperationOutcome.COMPLETED
        var cursor = ctx.startCursor
        ctx.publishProgress(
            OperationProgress(
                processed = cursor.processed,
                total = targets.size,
                successful = cursor.successful,
                failed = cursor.failed,
            ),
        )
        var i = cursor.index
        try {
        while (i < targets.size) {
            ctx.ensureActive()
            val target = targets[i]
            val nick = target.nick
            if (!ctx.allows(nick)) {
                cursor = cursor.copy(index = i + 1, processed = cursor.processed + 1)
                i++
                continue
            }
            val id = target.id?.takeIf { it > 0 } ?: resolveId(ctx, nick)?.takeIf { it > 0 }
            if (id == null) {
                cursor = cursor.copy(processed = cursor.processed + 1, failed = cursor.failed + 1)
                i++
                continue
            }
            ctx.recordTarget(nick, id)

            // Both steps share one id and one counted result. If the first step succeeds and the
            // second fails, the target counts as failed once; on resume after SessionGone, both
            // steps run again.
            val firstApplied = performWithRetry(ctx, first.first, first.second, id, nick)
            // the second step only runs after the first one succeeded
            val applied = if (firstApplied == Applied.Ok) {
                performWithRetry(ctx, second.first, second.second, id, nick)
            } else {
                firstApplied
            }
            when (applied) {
                is Applied.Ok -> {
                    cursor = cursor.copy(processed = cursor.processed + 1, successful = cursor.successful + 1)
                    i++
                }
                is Applied.SessionGone -> {
                    ctx.checkpoint(cursor.copy(index = i))
                    return OperationOutcome.PAUSED_AUTH
                }
                is Applied.Failed -> {
                    cursor = cursor.copy(processed = cursor.processed + 1, failed = cursor.failed + 1)
                    i++
                }
            }
            if (i % checkpointEvery == 0) ctx.checkpoint(cursor.copy(index = i))
            ctx.publishProgress(
                OperationProgress(
                    processed = cursor.processed,
                    total = targets.size,
                    successful = cursor.successful,
                    failed = cursor.failed,
                ),
            )
        }
        ctx.checkpoint(cursor.copy(index = targets.size))
        return OperationOutcome.COMPLETED
        } catch (e: PauseSignal) {
            return park(ctx, cursor, i, OperationOutcome.PAUSED)
        } catch (e: StopSignal) {
            return park(ctx, cursor, i, OperationOutcome.STOPPED)
        } catch (e: BudgetExhaustedSignal) {
            return park(ctx, cursor, i, OperationOutcome.PAUSED_BUDGET)
        }
    }

    /**
     * Walk the current user's block/mute lists (budgeted pages) for a
     * lift pre-pass. Unloadable lists degrade to best-effort: lift every
     * target.
     */
    private suspend fun restrictionsToLift(ctx: OperationContext, pending: Int): Restrictions {
        // Example: 3 pending targets give 30 page reads shared by both walks. If the block list
        // uses 28 of them, the mute walk has only 2 left.
        var budget = pending.toLong() * LOOKUP_PAGES_PER_TARGET
        // The lambda captures and decrements the local budget, so the second walk sees whatever
        // the first one left.
        val takeBudget: () -> Boolean = {
            if (budget <= 0L) {
                false
            } else {
                budget--
                true
            }
        }
        val blocked = walkRestrictions(ctx, TargetType.USER, takeBudget)
        val muted = walkRestrictions(ctx, TargetType.MUTE, takeBudget)
        // Either list can come back null, and each null list independently makes its check always
        // true.
        if (blocked == null || muted == null) {
            ctx.log("restriction lookup over budget for $pending targets; lifting blind")
        }
        return Restrictions(blocked, muted)
    }

    /** Collects the slugs of one relation list page by page while [takeBudget] allows another page. */
    private suspend fun walkRestrictions(
        ctx: OperationContext,
        type: TargetType,
        takeBudget: () -> Boolean,
    ): Set<String>? {
        val slugs = HashSet<String>()
        var page = 1
        // Each page costs one unit of budget before it is read. A walk that starts with no budget
        // left returns null without reading anything.
        while (takeBudget()) {
            ctx.ensureActive()
            ctx.awaitReadPermit()
            val chunk = scrape.relationPage(type, page)
            for (nick in chunk.nicks) slugs.add(nick.toEksiSlug())
            // The set is only returned complete, once the last page has been seen.
            if (chunk.isLast) return slugs
            page++
        }
        return null // budget exhausted mid-walk: partial set is useless, go blind
    }

    /**
     * Returns Ok for both a real change and a target already in the wanted state. Returns
     * SessionGone only when the final result is an expired session, and Failed for every other
     * give-up.
     */
    private suspend fun performWithRetry(
        ctx: OperationContext,
        mode: BanMode,
        targetType: TargetType,
        id: Long,
        nick: String,
    ): Applied {
        var attempt = 1
        ctx.awaitActionPermit()
        var result: RelationResult = relations.perform(mode, targetType, id)
        // The attempt number starts at 1 and is passed to the policy, which alone decides when to
        // stop retrying.
        var decision = retry.decide(result, attempt)
        while (decision is RetryPolicy.Decision.RetryAfter) {
            // Each retry first applies the wait the policy asked for, then waits for another
            // action permit before calling the client again.
            ctx.penalizeRateLimit(decision.seconds)
            attempt++
            ctx.awaitActionPermit()
            result = relations.perform(mode, targetType, id)
            decision = retry.decide(result, attempt)
        }
        // The loop only exits on Done or GiveUp, so the RetryAfter branch cannot be reached.
        return when (decision) {
            is RetryPolicy.Decision.Done -> {
                val outcome =
                    if (result is RelationResult.AlreadyInState) {
                        RelationOutcome.SKIPPED
                    } else {
                        RelationOutcome.OK
                    }
                ctx.recordOutcome(mode, targetType, id, outcome, nick)
                Applied.Ok
            }
            is RetryPolicy.Decision.GiveUp -> {
                ctx.log("relation failed: id=$id mode=$mode type=$targetType result=$result")
                // An expired session is not recorded as a FAIL outcome, because the caller leaves
                // the target pending for the resumed run.
                if (result is RelationResult.SessionExpired) {
                    Applied.SessionGone
                } else {
                    // A rate-limit give-up is logged but not recorded as an outcome, though the
                    // target still counts as failed.
                    if (result !is RelationResult.RateLimited) {
                        ctx.recordOutcome(mode, targetType, id, RelationOutcome.FAIL, nick)
                    }
                    Applied.Failed
                }
            }
            is RetryPolicy.Decision.RetryAfter -> error("handled above")
        }
    }

    /**
     * Returns null when the profile lookup throws, after logging the nick and message. A null
     * authorId from the profile passes through as null too.
     */
    private suspend fun resolveId(ctx: OperationContext, nick: String): Long? =
        try {
            ctx.awaitReadPermit()
            scrape.authorProfile(nick).authorId
        } catch (e: PauseSignal) {
            // The control signals and a cancellation are rethrown before the general Exception
            // catch, so a pause, stop, exhausted budget or cancelled run during lookup still ends
            // the run instead of counting the target as failed.
            throw e
        } catch (e: StopSignal) {
            throw e
        } catch (e: BudgetExhaustedSignal) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ctx.log("could not resolve id for $nick: ${e.message}")
            null
        }

    /**
     * The constant is multiplied by the number of pending targets to get the total page reads
     * allowed across both restriction lists.
     */
    companion object {
        /** Listing pages the restriction lookup may read per pending target. */
        const val LOOKUP_PAGES_PER_TARGET = 10
    }
}
