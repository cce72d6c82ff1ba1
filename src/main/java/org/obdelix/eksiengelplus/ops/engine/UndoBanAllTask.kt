/*
 * Collects every user relation from the scrape client, passing each fetched page to the context,
 * pairs each nick as a slug with its id as a target, and hands the whole list to the shared
 * runner.
 */
package org.obdelix.eksiengelplus.ops.engine

import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.eksi.client.SessionExpiredException
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.model.toEksiSlug

class UndoBanAllTask(
    private val runner: TargetRunner,
    private val scrape: ScrapeClient,
) : OperationTask {
    override val source = BanSource.UNDOBANALL

    @Throws(SessionExpiredException::class)
    override suspend fun run(ctx: OperationContext): OperationOutcome {
        val bans = scrape.allRelations(TargetType.USER) { _, p -> ctx.collectPage(p) }
        // zip stops at the shorter list, so an unmatched trailing nick or id is dropped.
        val targets = bans.nicks.zip(bans.ids) { n, id -> Target(n.toEksiSlug(), id) }
        return runner.applyToAll(ctx, targets, 1)
    }
}
