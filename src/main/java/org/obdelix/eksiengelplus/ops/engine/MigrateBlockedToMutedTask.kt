/*
 * Scrapes the account's own USER relations page by page, pairs each nick with its id, and passes
 * the targets to TargetRunner.applyPairToAll with a BAN of MUTE and an UNDOBAN of USER.
 */
package org.obdelix.eksiengelplus.ops.engine

import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.model.toEksiSlug

/**
 * `MIGRATE_BLOCKED_TO_MUTED` — scrapes the account's own blocked-user list, mutes every
 * entry and then lifts its block.
 */
class MigrateBlockedToMutedTask(
    private val runner: TargetRunner,
    private val scrape: ScrapeClient,
    ) : OperationTask {
    override val source = BanSource.MIGRATE_BLOCKED_TO_MUTED

    override suspend fun run(ctx: OperationContext): OperationOutcome {
        val relations = scrape.allRelations(TargetType.USER) { _, page ->
            ctx.collectPage(page)
        }
        // zip pairs nicks and ids by position and stops at the shorter list, so extra entries in
        // either list are dropped.
        val targets = relations.nicks.zip(relations.ids) { nick, id -> Target(nick.toEksiSlug(), id) }
        return runner.applyPairToAll(
            ctx,
            targets,
            BanMode.BAN to TargetType.MUTE,
            BanMode.UNDOBAN to TargetType.USER,
        )
    }
}
