/* Stand-in for the Turkish user-content site: the pages the app's WebView shows and ScrapeClient reads, and the relation posts RelationClient sends, over real per-member state. */
package stubs.site

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.Locale
import java.util.UUID

/**
 * A member's relation lists: the settings page that shows each, and its `r` value in relation posts.
 * Every list holds members; on [TITLE_BLOCKED] the titles those members open are hidden.
 */
enum class Relation(val page: String, val param: String) {
    BLOCKED("engellenenler", "engel"),
    MUTED("sessize-alinanlar", "sessiz"),
    FOLLOWED("takip-edilenler", "takip"),
    TITLE_BLOCKED("engellenen-basliklar", "baslik"),
}

/**
 * The site on 127.0.0.1. Members log in with a session cookie ([SESSION_COOKIE]); the member's own
 * pages (`/ayarlar/...`) need one and redirect to `/giris` without it, and relation posts then
 * answer 401. Profiles, follow lists and titles are public. Lists come in pages of [PAGE_SIZE] with
 * a pager that names the page count.
 *
 * Every page carries a premium icon, an ad slot and an app promotion. Pages: `/` (home, the
 * member's nick in the top bar), `/giris`, `/ayarlar/<Relation.page>?p=`, `/biri/<slug>`
 * (profile: id, registration date, a novice's mark), `/biri/<slug>/follower|following?p=`,
 * `/<title-slug>--<id>?p=[&a=bugun]` (entries; `a=bugun` only today's). Posts:
 * `/userrelation/addrelation|removerelation/<id>` with form `r=<Relation.param>`, answered in JSON.
 */
class SiteStandIn {
    private class User(val id: Long, val nick: String, val registrationDay: Long, val novice: Boolean) {
        val lists = Relation.entries.associateWith { LinkedHashSet<Long>() }
    }

    private class Entry(val author: Long, val day: Long)

    private class Title(val id: Long, val name: String) {
        val entries = mutableListOf<Entry>()
    }

    private val users = LinkedHashMap<Long, User>()
    private val titles = LinkedHashMap<Long, Title>()
    private val sessions = HashMap<String, Long>()
    private var nextUser = 1001L
    private var nextTitle = 70001L
    private var limitedPosts = 0
    private var limitSeconds = 0
    private lateinit var server: HttpServer

    /** The base URL, e.g. `http://127.0.0.1:41234/`. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(port: Int = 0): SiteStandIn {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { ex -> synchronized(this) { serve(ex) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** Adds a member, a novice ("çaylak") when [novice]; returns the id. */
    @Synchronized
    fun addUser(nick: String, registrationDay: Long = LocalDate.of(2010, 1, 1).toEpochDay(), novice: Boolean = false): Long =
        nextUser++.also { users[it] = User(it, nick, registrationDay, novice) }

    /** Opens a session for [nick]; returns the value of its [SESSION_COOKIE] cookie. */
    @Synchronized
    fun login(nick: String): String = UUID.randomUUID().toString().also { sessions[it] = user(nick).id }

    /** Ends the session with this cookie value, as the site does when a session times out. */
    @Synchronized
    fun expire(session: String) {
        sessions.remove(session)
    }

    /** Puts the member [target] on [nick]'s [relation] list. */
    @Synchronized
    fun relate(nick: String, relation: Relation, target: String) {
        user(nick).lists.getValue(relation).add(user(target).id)
    }

    /** [nick]'s [relation] list in page order, as nicks. */
    @Synchronized
    fun relations(nick: String, relation: Relation): List<String> = user(nick).lists.getValue(relation).map { users.getValue(it).nick }

    /** Adds a title with one entry of each of [authors] today; returns its id. */
    @Synchronized
    fun addTitle(name: String, vararg authors: String): Long =
        nextTitle++.also { id -> titles[id] = Title(id, name); authors.forEach { addEntry(id, it, today()) } }

    /** Adds an entry by [author] to the title [titleId] on epoch day [day]. */
    @Synchronized
    fun addEntry(titleId: Long, author: String, day: Long) {
        titles.getValue(titleId).entries += Entry(user(author).id, day)
    }

    /** The next [posts] relation posts answer 429 with `Retry-After: seconds`. */
    @Synchronized
    fun rateLimitNext(posts: Int, seconds: Int) {
        limitedPosts = posts
        limitSeconds = seconds
    }

    private fun user(nick: String) = users.values.first { it.nick == nick }

    private fun today() = LocalDate.now().toEpochDay()

    private fun serve(ex: HttpExchange) {
        try {
            route(ex)
        } catch (e: Exception) {
            send(ex, 500, "text/plain", e.toString())
        }
    }

    private fun route(ex: HttpExchange) {
        val parts = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { decode(it) }
        val query = form(ex.requestURI.rawQuery)
        val me = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
            .map { it.trim().split('=', limit = 2) }
            .firstOrNull { it[0] == SESSION_COOKIE && it.size == 2 }
            ?.let { sessions[it[1]] }?.let(users::get)
        val post = ex.requestMethod == "POST"
        when {
            parts.isEmpty() -> page(ex, me, "ekşi sözlük", "<p>bugün</p>")
            parts == listOf("giris") && post -> login(ex, me)
            parts == listOf("giris") -> page(ex, me, "giriş", LOGIN_FORM)
            parts.size == 3 && parts[0] == "userrelation" && post -> relationPost(ex, me, parts[1], parts[2].toLongOrNull())
            parts[0] == "biri" && parts.size in 2..3 -> {
                val user = users.values.firstOrNull { slug(it.nick) == parts[1] } ?: return notFound(ex, me)
                when (parts.getOrNull(2)) {
                    null -> page(ex, me, user.nick, profile(user))
                    "follower" -> page(ex, me, "${user.nick} takipçileri", follows(users.values.filter { user.id in it.lists.getValue(Relation.FOLLOWED) }, query))
                    "following" -> page(ex, me, "${user.nick} takip ettikleri", follows(user.lists.getValue(Relation.FOLLOWED).map(users::getValue), query))
                    else -> notFound(ex, me)
                }
            }
            parts.size == 1 && "--" in parts[0] -> {
                val title = titles[parts[0].substringAfterLast("--").toLongOrNull()] ?: return notFound(ex, me)
                val entries = title.entries.filter { query["a"] != "bugun" || it.day == today() }.map {
                    val author = users.getValue(it.author)
                    "<li class=\"entry\" data-author=\"${esc(author.nick)}\" data-author-id=\"${author.id}\">" +
                        "<a href=\"/biri/${slug(author.nick)}\">${esc(author.nick)}</a> <time datetime=\"${LocalDate.ofEpochDay(it.day)}\"></time></li>"
                }
                page(ex, me, title.name, "<h1 id=\"title\" data-id=\"${title.id}\" data-slug=\"${slug(title.name)}\">${esc(title.name)}</h1>\n" + paged(entries, query))
            }
            me == null -> redirect(ex, "/giris")
            parts.size == 2 && parts[0] == "ayarlar" -> {
                val relation = Relation.entries.firstOrNull { it.page == parts[1] } ?: return notFound(ex, me)
                val items = me.lists.getValue(relation).map { id ->
                    users.getValue(id).nick.let { item(id, it, "/biri/${slug(it)}") }
                }
                page(ex, me, relation.page, paged(items, query))
            }
            else -> notFound(ex, me)
        }
    }

    private fun login(ex: HttpExchange, me: User?) {
        val user = form(ex.requestBody.readBytes().decodeToString())["nick"]?.let { n -> users.values.firstOrNull { it.nick == n } }
            ?: return page(ex, me, "giriş", "<p>böyle bir yazar yok</p>$LOGIN_FORM")
        ex.responseHeaders.add("Set-Cookie", "$SESSION_COOKIE=${login(user.nick)}; Path=/; HttpOnly")
        redirect(ex, "/")
    }

    private fun relationPost(ex: HttpExchange, me: User?, action: String, id: Long?) {
        val param = form(ex.requestBody.readBytes().decodeToString())["r"]
        val relation = Relation.entries.firstOrNull { it.param == param }
        val add = action == "addrelation"
        when {
            me == null -> fail(ex, 401, 1, "oturum açmanız gerekiyor")
            limitedPosts > 0 -> {
                limitedPosts--
                ex.responseHeaders.add("Retry-After", "$limitSeconds")
                fail(ex, 429, 5, "çok fazla istek")
            }
            relation == null || (!add && action != "removerelation") -> fail(ex, 400, 6, "geçersiz istek")
            id == null || id !in users -> fail(ex, 404, 4, "bulunamadı")
            id == me.id -> fail(ex, 400, 3, "kendinizle bu ilişkiyi kuramazsınız")
            me.lists.getValue(relation).let { if (add) it.add(id) else it.remove(id) } ->
                send(ex, 200, "application/json", "{\"success\":true}")
            else -> fail(ex, 409, 2, "zaten bu durumda")
        }
    }

    private fun fail(ex: HttpExchange, status: Int, code: Int, message: String) =
        send(ex, status, "application/json", "{\"success\":false,\"code\":$code,\"message\":\"$message\"}")

    private fun profile(user: User): String {
        val date = LocalDate.ofEpochDay(user.registrationDay)
        return "<div id=\"profile\" data-id=\"${user.id}\" data-nick=\"${esc(user.nick)}\"><h1>${esc(user.nick)}</h1>" +
            (if (user.novice) "<span class=\"novice\">çaylak</span>" else "") +
            "<time class=\"registered\" datetime=\"$date\">kayıt: ${"%02d.%02d.%d".format(date.dayOfMonth, date.monthValue, date.year)}</time>" +
            "<a href=\"/biri/${slug(user.nick)}/follower\">takipçiler</a> <a href=\"/biri/${slug(user.nick)}/following\">takip ettikleri</a></div>"
    }

    private fun follows(list: List<User>, query: Map<String, String>) =
        paged(list.map { item(it.id, it.nick, "/biri/${slug(it.nick)}") }, query)

    private fun item(id: Long, name: String, link: String) =
        "<li class=\"relation-item\" data-id=\"$id\" data-nick=\"${esc(name)}\"><a href=\"$link\">${esc(name)}</a></li>"

    private fun paged(items: List<String>, query: Map<String, String>): String {
        val current = query["p"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val count = maxOf(1, (items.size + PAGE_SIZE - 1) / PAGE_SIZE)
        return "<ul>\n" + items.drop((current - 1) * PAGE_SIZE).take(PAGE_SIZE).joinToString("\n") +
            "\n</ul>\n<div class=\"pager\" data-currentpage=\"$current\" data-pagecount=\"$count\"></div>"
    }

    private fun page(ex: HttpExchange, me: User?, title: String, body: String, status: Int = 200) {
        val bar = if (me == null) {
            "<a href=\"/giris\">giriş</a>"
        } else {
            "<a id=\"my-nick\" href=\"/biri/${slug(me.nick)}\" data-nick=\"${esc(me.nick)}\">${esc(me.nick)}</a>"
        }
        send(
            ex, status, "text/html",
            "<!DOCTYPE html>\n<html lang=\"tr\"><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head>\n" +
                "<body><nav id=\"top-bar\"><a href=\"/\">ekşi sözlük</a> $bar <span class=\"premium-icon\">★</span></nav>\n" +
                "<div class=\"ad-slot\">reklam</div><div class=\"app-promo\">uygulamamızı indirin</div>\n<main>\n$body\n</main></body></html>\n",
        )
    }

    private fun notFound(ex: HttpExchange, me: User?) = page(ex, me, "bulunamadı", "<p>böyle bir şey yok</p>", 404)

    private fun redirect(ex: HttpExchange, to: String) {
        ex.responseHeaders.add("Location", to)
        ex.sendResponseHeaders(302, -1)
        ex.close()
    }

    private fun send(ex: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val SESSION_COOKIE = "oturum"
        const val PAGE_SIZE = 10
        private const val LOGIN_FORM =
            "<form method=\"post\" action=\"/giris\"><input name=\"nick\" placeholder=\"nick\"><button>giriş</button></form>"

        private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

        private fun form(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').filter { '=' in it }.associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) }

        private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

        /** The site's slug: Turkish lower case, Turkish letters as ASCII, spaces as hyphens, the rest dropped. */
        fun slug(s: String): String = s.trim().lowercase(Locale.forLanguageTag("tr")).map { c ->
            when (c) {
                in 'a'..'z', in '0'..'9', '-' -> "$c"
                ' ' -> "-"
                else -> "çcğgıiîiöoşsüuûuâa".chunked(2).firstOrNull { it[0] == c }?.substring(1).orEmpty()
            }
        }.joinToString("")
    }
}

/** Starts the stand-in on the port in args[0] (default 0, any free one) with a few members and a title. */
fun main(args: Array<String>) {
    val site = SiteStandIn().start(args.firstOrNull()?.toInt() ?: 0)
    listOf("deneme", "ahmet", "ayşe", "çılgın şükrü").forEach { site.addUser(it) }
    site.relate("ahmet", Relation.FOLLOWED, "deneme")
    site.relate("deneme", Relation.BLOCKED, "çılgın şükrü")
    site.addTitle("pazartesi sendromu", "ahmet", "ayşe")
    println("site stand-in: ${site.url}  (cookie ${SiteStandIn.SESSION_COOKIE}=${site.login("deneme")} is deneme's session)")
}
