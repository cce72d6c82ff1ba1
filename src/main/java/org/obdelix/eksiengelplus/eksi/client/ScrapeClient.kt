/*
 * Reads the site's pages for the logged-in user: the own blocked, muted, blocked-title and
 * followed lists page by page, a user's followers or followees, a title's authors, an author's
 * profile, and the logged-in nick.
 */
package org.obdelix.eksiengelplus.eksi.client

import okhttp3.OkHttpClient
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.network.di.BaseUrlHolder

/**
 * Scrapes the site at [base] through [http], which carries the WebView session. A page that shows
 * no session throws [SessionExpiredException]; any other unexpected status throws
 * [HttpStatusException].
 *
 * The `onPage` callbacks of the multi-page reads get the page index (from 1) and the number of
 * entries found so far, after each page.
 */
class ScrapeClient(
    private val http: OkHttpClient,
    private val base: BaseUrlHolder,
) {
    /** Page [page] (from 1) of the logged-in user's own list of [type]. */
    suspend fun relationPage(type: TargetType, page: Int): RelationPage =
        TODO("Site client and the site stand-in: ScrapeClient, RelationClient, cookies, session, stubs/site")

    /** Every page of the logged-in user's own list of [type], joined into one page. */
    suspend fun allRelations(
        type: TargetType,
        onPage: suspend (page: Int, found: Int) -> Unit = { _, _ -> },
    ): RelationPage =
        TODO("Site client and the site stand-in: ScrapeClient, RelationClient, cookies, session, stubs/site")

    /** Every follower ([FollowEndpoint.FOLLOWER]) or followee of the user with nick slug [slug]. */
    suspend fun allFollow(
        endpoint: FollowEndpoint,
        slug: String,
        onPage: suspend (page: Int, found: Int) -> Unit = { _, _ -> },
    ): List<FollowUser> =
        TODO("Site client and the site stand-in: ScrapeClient, RelationClient, cookies, session, stubs/site")

    /**
     * The distinct authors of the title [slug] with id [topicId]; with [lastDayOnly] only those who
     * wrote in it during the last day.
     */
    suspend fun allTopicAuthors(
        slug: String,
        topicId: Long,
        lastDayOnly: Boolean,
        onPage: suspend (page: Int, found: Int) -> Unit = { _, _ -> },
    ): List<TopicAuthor> =
        TODO("Site client and the site stand-in: ScrapeClient, RelationClient, cookies, session, stubs/site")

    /** The profile of the author with [nick]. */
    suspend fun authorProfile(nick: String): AuthorProfile =
        TODO("Site client and the site stand-in: ScrapeClient, RelationClient, cookies, session, stubs/site")

    /** The nick of the logged-in user, or null when the WebView has no session. */
    suspend fun ownNick(): String? =
        TODO("Site client and the site stand-in: ScrapeClient, RelationClient, cookies, session, stubs/site")
}
