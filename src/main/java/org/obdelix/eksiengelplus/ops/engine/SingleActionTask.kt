/*
 * Applies the requested action to the request's single author by giving the runner one Target,
 * so its total is 1.
 */
package org.obdelix.eksiengelplus.ops.engine

import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.toEksiSlug

class SingleActionTask(private val runner: TargetRunner) : OperationTask {
    override val source: BanSource = BanSource.SINGLE

    override suspend fun run(ctx: OperationContext): OperationOutcome {
        // If the nick is missing or has no slug, the task ends as COMPLETED without calling the
        // runner.
        val nick = ctx.request.authorNick ?: return OperationOutcome.COMPLETED
        val slug = nick.toEksiSlug() ?: return OperationOutcome.COMPLETED
        return runner.applyToAll(ctx, listOf(Target(slug, ctx.request.authorId)))
    }
}
