/*
 * Reads the site's pages for the logged-in user: the own blocked, muted, blocked-title and
 * followed lists page by page, a user's followers or followees, a title's authors, an author's
 * profile, and the logged-in nick.
 */
package org.obdelix.eksiengelplus.eksi.client

import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.model.toEksiSlug
import org.obdelix.eksiengelplus.network.di.BaseUrlHolder

/**
 * Scrapes the site at [base] through [http], which carries the WebView session. A page that shows
 * no session throws [SessionExpiredException]; any other unexpected status throws
 * [HttpStatusException].
 *
 * The `onPage` callbacks of the multi-page reads get the page index (from 1) and the number of
 * entries found so far, after each page.
 *
 * Lists are `<li class="relation-item" data-id data-nick>` (a title entry: `<li class="entry"
 * data-author data-author-id>`) followed by `<div class="pager" data-currentpage data-pagecount>`.
 * A novice's profile carries `<span class="novice">`.
 */
class ScrapeClient(
    private val http: OkHttpClient,
    private val base: BaseUrlHolder,
) {
    /** Page [page] (from 1) of the logged-in user's own list of [type]. */
    suspend fun relationPage(type: TargetType, page: Int): RelationPage {
        val html = get(listUrl(type).newBuilder().setQueryParameter("p", "$page").build())
        val items = items(html)
        return RelationPage(items.map { it.second }, items.map { it.first }, isLast(html))
    }

    /** Every page of the logged-in user's own list of [type], joined into one page. */
    suspend fun allRelations(
        type: TargetType,
        onPage: suspend (page: Int, found: Int) -> Unit = { _, _ -> },
    ): RelationPage {
        val items = walk(listUrl(type), onPage, ::items) { it.first }
        return RelationPage(items.map { it.second }, items.map { it.first }, isLast = true)
    }

    /** Every follower ([FollowEndpoint.FOLLOWER]) or followee of the user with nick slug [slug]. */
    suspend fun allFollow(
        endpoint: FollowEndpoint,
        slug: String,
        onPage: suspend (page: Int, found: Int) -> Unit = { _, _ -> },
    ): List<FollowUser> =
        walk(url("biri/$slug/${endpoint.path}"), onPage, ::items) { it.first }
            .map { (id, nick) -> FollowUser(Nick(nick), id) }

    /**
     * The distinct authors of the title [slug] with id [topicId]; with [lastDayOnly] only those who
     * wrote in it during the last day.
     */
    suspend fun allTopicAuthors(
        slug: String,
        topicId: Long,
        lastDayOnly: Boolean,
        onPage: suspend (page: Int, found: Int) -> Unit = { _, _ -> },
    ): List<TopicAuthor> {
        val first = url("$slug--$topicId").newBuilder().apply { if (lastDayOnly) setQueryParameter("a", "bugun") }.build()
        return walk(first, onPage, { html ->
            tags(html, "li class=\"entry\"").map { TopicAuthor(attr(it, "data-author").orEmpty(), attr(it, "data-author-id")?.toLongOrNull()) }
        }) { it.nick }
    }

    /** The profile of the author with [nick]. */
    suspend fun authorProfile(nick: String): AuthorProfile {
        val html = get(url("biri/${nick.toEksiSlug()}"))
        return AuthorProfile(
            tags(html, "div id=\"profile\"").firstOrNull()?.let { attr(it, "data-id") }?.toLongOrNull(),
            tags(html, "time class=\"registered\"").firstOrNull()?.let { attr(it, "datetime") }
                ?.let { LocalDate.parse(it).toEpochDay() },
            tags(html, "span class=\"novice\"").isNotEmpty(),
        )
    }

    /** The nick of the logged-in user, or null when the WebView has no session. */
    suspend fun ownNick(): String? =
        tags(get(base.url), "a id=\"my-nick\"").firstOrNull()?.let { attr(it, "data-nick") }

    private fun url(path: String): HttpUrl = base.url.newBuilder().addPathSegments(path).build()

    private fun listUrl(type: TargetType): HttpUrl = url(
        when (type) {
            TargetType.USER -> "ayarlar/engellenenler"
            TargetType.MUTE -> "ayarlar/sessize-alinanlar"
            TargetType.FOLLOW -> "ayarlar/takip-edilenler"
            TargetType.TITLE -> "ayarlar/engellenen-basliklar"
        },
    )

    /** Reads [page]; the site sends a visitor without a session to its login page. */
    private suspend fun get(page: HttpUrl): String = withContext(Dispatchers.IO) {
        http.newCall(Request.Builder().url(page).build()).execute().use { response ->
            if (response.code == 401 || response.request.url.encodedPath == url("giris").encodedPath) {
                throw SessionExpiredException("login page for $page")
            }
            if (!response.isSuccessful) throw HttpStatusException(response.code, page.toString())
            response.body!!.string()
        }
    }

    /** Reads page after page of [first] until the pager says last, keeping the first entry of each key. */
    private suspend fun <T> walk(
        first: HttpUrl,
        onPage: suspend (page: Int, found: Int) -> Unit,
        entries: (String) -> List<T>,
        key: (T) -> Any,
    ): List<T> {
        val found = LinkedHashMap<Any, T>()
        var page = 1
        while (true) {
            val html = get(first.newBuilder().setQueryParameter("p", "$page").build())
            for (entry in entries(html)) found.putIfAbsent(key(entry), entry)
            onPage(page, found.size)
            if (isLast(html)) return found.values.toList()
            page++
        }
    }

    /** The (id, nick) of each relation item. */
    private fun items(html: String): List<Pair<Long, String>> =
        tags(html, "li class=\"relation-item\"").mapNotNull { tag ->
            attr(tag, "data-id")?.toLongOrNull()?.let { it to attr(tag, "data-nick").orEmpty() }
        }

    /** A page without a pager is the only one. */
    private fun isLast(html: String): Boolean {
        val pager = tags(html, "div class=\"pager\"").firstOrNull() ?: return true
        val current = attr(pager, "data-currentpage")?.toIntOrNull() ?: return true
        return current >= (attr(pager, "data-pagecount")?.toIntOrNull() ?: return true)
    }

    private fun tags(html: String, start: String): List<String> =
        Regex("<" + Regex.escape(start) + "[^>]*>").findAll(html).map { it.value }.toList()

    private fun attr(tag: String, name: String): String? =
        Regex("\\s" + Regex.escape(name) + "=\"([^\"]*)\"").find(tag)?.groupValues?.get(1)
            ?.replace("&quot;", "\"")?.replace("&lt;", "<")?.replace("&gt;", ">")?.replace("&amp;", "&")
}
