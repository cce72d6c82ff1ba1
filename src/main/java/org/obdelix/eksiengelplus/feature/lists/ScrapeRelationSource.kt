/*
 * RelationSource that reads the logged-in user's lists from the site through ScrapeClient.
 */
package org.obdelix.eksiengelplus.feature.lists

import javax.inject.Inject
import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.model.ListType

/**
 * Fetches list pages for [ListSyncer] with [scrape].
 */
internal class ScrapeRelationSource @Inject constructor(
    private val scrape: ScrapeClient,
) : RelationSource {

    override suspend fun ownNick(): String =
        TODO("Lists and the author list: ListsActivity, list sync, bulk actions, AuthorListActivity")

    override suspend fun page(listType: ListType, ownNick: String, pageIndex: Int): SeenPage =
        TODO("Lists and the author list: ListsActivity, list sync, bulk actions, AuthorListActivity")
}
