/*
 * Runs the FOLLOW operation: it turns the request's author nick into a slug, scrapes that user's
 * follower pages, and hands every scraped follower to TargetRunner.applyToAll, whose outcome is
 * returned as the task's outcome.
 */
package org.obdelix.eksiengelplus.ops.engine

import org.obdelix.eksiengelplus.eksi.client.FollowEndpoint
import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.toEksiSlug

/**
 * `FOLLOW` — scrape the target's follower list and apply the request to each follower.
 *
 * Every scraped page is reported through [collectPage]; once scraping is done the
 * follower list is applied via [TargetRunner].
 */
class FollowActionTask(
    private val runner: TargetRunner,
    private val scrape: ScrapeClient,
) : OperationTask {
    override val source = BanSource.FOLLOW

    override suspend fun run(ctx: OperationContext): OperationOutcome {
        // A request with no author nick, or one whose nick yields no slug, ends as COMPLETED
        // without any scraping.
        val nick = ctx.request.authorNick ?: return OperationOutcome.COMPLETED
        val slug = nick.toEksiSlug() ?: return OperationOutcome.COMPLETED
        val followers = scrape.allFollow(FollowEndpoint.FOLLOWER, slug) { _, page ->
            ctx.collectPage(page)
        }
        return runner.applyToAll(ctx, followers.map { Target(it.nick.value.toEksiSlug(), it.id) })
    }
}
