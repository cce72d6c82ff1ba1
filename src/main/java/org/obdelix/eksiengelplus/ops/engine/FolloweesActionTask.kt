/*
 * Runs the FOLLOWEES operation like FollowActionTask, but scrapes the FOLLOWING endpoint, so the
 * targets are the accounts the author follows.
 */
package org.obdelix.eksiengelplus.ops.engine

import org.obdelix.eksiengelplus.eksi.client.FollowEndpoint
import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.toEksiSlug

/**
 * `FOLLOWEES` — same as [FollowActionTask] but scrapes the users the target *follows*.
 */
class FolloweesActionTask(
    private val runner: TargetRunner,
    private val scrape: ScrapeClient,
) : OperationTask {
    override val source = BanSource.FOLLOWEES

    override suspend fun run(ctx: OperationContext): OperationOutcome {
        val nick = ctx.request.authorNick ?: return OperationOutcome.COMPLETED
        val slug = nick.toEksiSlug() ?: return OperationOutcome.COMPLETED
        // Each page goes to collectPage as it arrives, but the full list is applied only after
        // scraping ends, and each entry keeps its scraped id.
        val followees = scrape.allFollow(FollowEndpoint.FOLLOWING, slug) { _, page ->
            ctx.collectPage(page)
        }
        return runner.applyToAll(ctx, followees.map { Target(it.nick.value.toEksiSlug(), it.id) })
    }
}
