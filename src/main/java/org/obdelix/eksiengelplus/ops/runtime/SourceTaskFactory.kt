/*
 * Maps each request source to the engine task that runs it. All tasks share one TargetRunner over
 * the relation and scrape clients; the sources that act on a list of nicks share ListActionTask. A
 * source without a task is refused.
 */
package org.obdelix.eksiengelplus.ops.runtime

import org.obdelix.eksiengelplus.eksi.client.RelationClient
import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.ops.engine.FollowActionTask
import org.obdelix.eksiengelplus.ops.engine.FolloweesActionTask
import org.obdelix.eksiengelplus.ops.engine.ListActionTask
import org.obdelix.eksiengelplus.ops.engine.MigrateBlockedToMutedTask
import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.obdelix.eksiengelplus.ops.engine.OperationTask
import org.obdelix.eksiengelplus.ops.engine.SingleActionTask
import org.obdelix.eksiengelplus.ops.engine.TargetRunner
import org.obdelix.eksiengelplus.ops.engine.TitleActionTask
import org.obdelix.eksiengelplus.ops.engine.UndoBanAllTask

/** The app's [OperationTaskFactory]: one task per [BanSource]. */
class SourceTaskFactory(relations: RelationClient, private val scrape: ScrapeClient) : OperationTaskFactory {
    private val runner = TargetRunner(relations, scrape)

    override fun create(request: OperationRequest): OperationTask =
        when (request.source) {
            BanSource.SINGLE -> SingleActionTask(runner)
            BanSource.LIST, BanSource.UNMUTEALL, BanSource.BLOCK_MUTED, BanSource.BLOCKED_MUTED_TITLES,
            BanSource.DATE_BASED -> ListActionTask(runner)
            BanSource.TITLE -> TitleActionTask(runner, scrape)
            BanSource.FOLLOW -> FollowActionTask(runner, scrape)
            BanSource.FOLLOWEES -> FolloweesActionTask(runner, scrape)
            BanSource.UNDOBANALL -> UndoBanAllTask(runner, scrape)
            BanSource.MIGRATE_BLOCKED_TO_MUTED -> MigrateBlockedToMutedTask(runner, scrape)
            else -> throw IllegalArgumentException("no task for source ${request.source}")
        }
}
