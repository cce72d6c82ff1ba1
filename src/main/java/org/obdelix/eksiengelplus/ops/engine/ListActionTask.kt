/*
 * Applies the request to the nicks listed in it, and can add a second action for each of them.
 */
package org.obdelix.eksiengelplus.ops.engine

import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.toEksiSlug

/** `LIST` — apply the request to each nick in [OperationRequest.nicks]. */
class ListActionTask(private val runner: TargetRunner) : OperationTask {
    override val source = BanSource.LIST

    override suspend fun run(ctx: OperationContext): OperationOutcome {
        // Listed nicks carry no id, so every Target gets a null id.
        val targets = ctx.request.nicks.map { Target(it.toEksiSlug(), null) }
        val thenApplyTo = ctx.request.thenApplyTo
        // Without thenApplyTo, each target gets the request's own mode; otherwise it gets the
        // selected pair plus a BAN of the thenApplyTo type.
        if (thenApplyTo == null) return runner.applyToAll(ctx, targets)
        val selected = ctx.request.mode to ctx.request.targetType
        return runner.applyPairToAll(ctx, targets, selected, BanMode.BAN to thenApplyTo)
    }
}
