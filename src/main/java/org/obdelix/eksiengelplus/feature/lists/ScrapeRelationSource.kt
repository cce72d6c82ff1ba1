/*
 * RelationSource that reads the logged-in user's lists from the site through ScrapeClient.
 */
package org.obdelix.eksiengelplus.feature.lists

import javax.inject.Inject
import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.model.ListType

/**
 * Fetches list pages for [ListSyncer] with [scrape]; the site serves the session's own lists, so
 * the own nick only tells whether there is a session.
 */
internal class ScrapeRelationSource @Inject constructor(
    private val scrape: ScrapeClient,
) : RelationSource {

    override suspend fun ownNick(): String? = scrape.ownNick()

    override suspend fun page(listType: ListType, ownNick: String, pageIndex: Int): SeenPage {
        val page = scrape.relationPage(listType.targetType, pageIndex)
        return SeenPage(page.nicks.zip(page.ids) { nick, id -> SeenUser(id, nick) }, page.isLast)
    }
}
