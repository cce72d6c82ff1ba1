/*
 * Scrapes a title's authors page by page, calling collectPage after each page so stops, progress
 * and read pacing apply during collection. It then hands every author to the runner as a Target.
 */
package org.obdelix.eksiengelplus.ops.engine

import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.model.BanSource

/**
 * Gathers the authors from every page of the title, then applies the action
 * to each of them through the runner.
 */
class TitleActionTask(
    private val runner: TargetRunner,
    private val scrape: ScrapeClient,
) : OperationTask {
    override val source: BanSource = BanSource.TITLE

    override suspend fun run(ctx: OperationContext): OperationOutcome {
        // Without both slug and id, nothing is scraped and the task reports COMPLETED.
        val slug = ctx.request.titleSlug ?: return OperationOutcome.COMPLETED
        val topicId = ctx.request.titleId ?: return OperationOutcome.COMPLETED

        val authors =
            scrape.allTopicAuthors(
                slug,
                topicId,
                ctx.request.lastDayOnly,
                onPage = { _, discovered -> ctx.collectPage(discovered) },
            )

        val targets = authors.map { Target(it.nick, it.authorId) }
        return runner.applyToAll(ctx, targets)
    }
}
