/*
 * The site clients and the session monitor as the app's Hilt graph builds them, against the site
 * stand-in: relation posts change the lists the scraper reads, the WebView's cookie is every call's
 * session, and the answers and pages map to the results the engine and list sync rely on.
 */
package org.obdelix.eksiengelplus.eksi

import android.webkit.CookieManager
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.obdelix.eksiengelplus.EksiEngelPlusApp
import org.obdelix.eksiengelplus.eksi.client.AuthorProfile
import org.obdelix.eksiengelplus.eksi.client.FollowEndpoint
import org.obdelix.eksiengelplus.eksi.client.HttpStatusException
import org.obdelix.eksiengelplus.eksi.client.RelationClient
import org.obdelix.eksiengelplus.eksi.client.RelationPage
import org.obdelix.eksiengelplus.eksi.client.RelationResult
import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.eksi.client.SessionExpiredException
import org.obdelix.eksiengelplus.eksi.client.TopicAuthor
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.network.di.BaseUrlHolder
import org.obdelix.eksiengelplus.webview.SessionMonitor
import org.obdelix.eksiengelplus.webview.SessionState
import org.robolectric.RobolectricTestRunner
import stubs.site.Relation
import stubs.site.SiteStandIn

/**
 * Each test asks the app's own Hilt graph for its clients, with a fresh site server holding
 * "deneme".
 */
@RunWith(RobolectricTestRunner::class)
class SiteClientTest {

    /**
     * Built once per test instance, as JUnit makes one per test method; stop() shuts it down.
     */
    private val site = SiteStandIn().start()

    @Before
    fun pointAtStandIn() {
        System.setProperty(BaseUrlHolder.PROPERTY, site.url)
        // Every test starts with "deneme" on the site; only tests that call logIn have a session.
        site.addUser("deneme")
    }

    @After
    fun stop() {
        site.stop()
        System.clearProperty(BaseUrlHolder.PROPERTY)
    }

    /** The graph's own singleton (the @Singleton provider the generated component holds). */
    private inline fun <reified T> graph(): T {
        // Finds the component's provider field by name, the type's simple name with a lowercase
        // first letter plus "Provider" (SessionMonitor gives sessionMonitorProvider), and calls
        // get, returning the graph's own instance rather than a new one.
        val component = ApplicationProvider.getApplicationContext<EksiEngelPlusApp>().generatedComponent()
        val field = component.javaClass.getDeclaredField(T::class.simpleName!!.replaceFirstChar { it.lowercase() } + "Provider")
        return (field.apply { isAccessible = true }.get(component) as Provider<*>).get() as T
    }

    /**
     * The session that site.login returns is set as the WebView cookie with Path=/, so it is sent
     * on every path of the site.
     */
    private fun logIn(nick: String) = site.login(nick).also {
        CookieManager.getInstance().setCookie(site.url, "${SiteStandIn.SESSION_COOKIE}=$it; Path=/")
    }

    @Test
    fun blockShowsOnScrapedListAndWebViewCookieIsTheSession() = runBlocking {
        val ahmet = site.addUser("ahmet")
        val monitor = graph<SessionMonitor>()
        monitor.refresh()
        // Without a session cookie, refresh finds no own nick and publishes LoggedOut.
        assertEquals(SessionState.LoggedOut, monitor.state.value)

        logIn("deneme")
        monitor.refresh()
        assertEquals(SessionState.LoggedIn("deneme"), monitor.state.value)

        assertEquals(RelationResult.Success, graph<RelationClient>().perform(BanMode.BAN, TargetType.USER, ahmet))
        assertEquals(listOf("ahmet"), site.relations("deneme", Relation.BLOCKED))
        // Page 1 lists ahmet's nick and id; with one entry it is also the last page.
        assertEquals(RelationPage(listOf("ahmet"), listOf(ahmet), isLast = true), graph<ScrapeClient>().relationPage(TargetType.USER, 1))
    }

    @Test
    fun unknownOrExpiredSessionIsReported() = runBlocking {
        val ahmet = site.addUser("ahmet")
        val relations = graph<RelationClient>()
        val scrape = graph<ScrapeClient>()
        // "bilinmeyen" is a session the site never issued.
        CookieManager.getInstance().setCookie(site.url, "${SiteStandIn.SESSION_COOKIE}=bilinmeyen; Path=/")
        // One bad session, three reactions: perform returns SessionExpired, relationPage throws
        // SessionExpiredException, and ownNick is null.
        assertEquals(RelationResult.SessionExpired, relations.perform(BanMode.BAN, TargetType.USER, ahmet))
        assertThrows<SessionExpiredException> { scrape.relationPage(TargetType.MUTE, 1) }
        assertNull(scrape.ownNick())

        // A session that was issued and then expired is reported the same way as an unknown one.
        site.expire(logIn("deneme"))
        assertEquals(RelationResult.SessionExpired, relations.perform(BanMode.BAN, TargetType.MUTE, ahmet))
        assertThrows<SessionExpiredException> { scrape.allRelations(TargetType.FOLLOW) }
        // Profiles and follow lists are public.
        assertEquals(ahmet, scrape.authorProfile("ahmet").authorId)
        assertTrue(site.relations("deneme", Relation.MUTED).isEmpty())
    }

    @Test
    fun relationAnswersMapToResults() = runBlocking {
        val self = site.addUser("ayşe")
        val ahmet = site.addUser("ahmet")
        logIn("ayşe")
        val relations = graph<RelationClient>()

        // The site answers the next one request as rate limited with 7, which RateLimited carries.
        site.rateLimitNext(1, 7)
        assertEquals(RelationResult.RateLimited(7), relations.perform(BanMode.BAN, TargetType.FOLLOW, ahmet))
        // Retrying succeeds, repeating the same follow is AlreadyInState, undoing a mute never
        // made is AlreadyInState too, and acting on one's own id is SelfTarget.
        assertEquals(RelationResult.Success, relations.perform(BanMode.BAN, TargetType.FOLLOW, ahmet))
        assertEquals(RelationResult.AlreadyInState, relations.perform(BanMode.BAN, TargetType.FOLLOW, ahmet))
        assertEquals(RelationResult.AlreadyInState, relations.perform(BanMode.UNDOBAN, TargetType.MUTE, ahmet))
        assertEquals(RelationResult.SelfTarget, relations.perform(BanMode.BAN, TargetType.USER, self))
        assertEquals(RelationResult.Success, relations.perform(BanMode.BAN, TargetType.TITLE, ahmet))
        assertEquals(RelationResult.Success, relations.perform(BanMode.UNDOBAN, TargetType.FOLLOW, ahmet))
        // Id 999 belongs to no user, so the result is Failed with HTTP 404 and the site's code 4.
        val unknown = relations.perform(BanMode.BAN, TargetType.USER, 999) as RelationResult.Failed
        assertEquals(404 to 4, unknown.httpCode to unknown.code)

        // A TITLE ban lands in TITLE_BLOCKED, and the undone follow leaves FOLLOWED empty.
        assertEquals(listOf("ahmet"), site.relations("ayşe", Relation.TITLE_BLOCKED))
        assertTrue(site.relations("ayşe", Relation.FOLLOWED).isEmpty())
    }

    @Test
    fun pagedReadsEndOnTheLastPage() = runBlocking {
        // PAGE_SIZE + 1 nicks fill page 1 and put exactly one on page 2.
        val nicks = (1..SiteStandIn.PAGE_SIZE + 1).map { "yazar $it" }
        // deneme mutes each nick and each nick follows deneme, filling both the mute list and the
        // follower list.
        nicks.forEach { site.addUser(it); site.relate("deneme", Relation.MUTED, it); site.relate(it, Relation.FOLLOWED, "deneme") }
        val old = site.addUser("eski yazar", LocalDate.of(2001, 2, 3).toEpochDay())
        // "yazar 1" writes twice in the title; the second entry must not make a second author.
        val title = site.addTitle("çay", "yazar 1", "yazar 2", "yazar 1")
        // An entry from three days ago belongs to eski yazar, so a last-day read leaves that
        // author out.
        site.addEntry(title, "eski yazar", LocalDate.now().minusDays(3).toEpochDay())
        logIn("deneme")
        val scrape = graph<ScrapeClient>()

        assertEquals(false to SiteStandIn.PAGE_SIZE, scrape.relationPage(TargetType.MUTE, 1).let { it.isLast to it.ids.size })
        assertEquals(true to 1, scrape.relationPage(TargetType.MUTE, 2).let { it.isLast to it.ids.size })
        val pages = mutableListOf<Pair<Int, Int>>()
        assertEquals(nicks, scrape.allRelations(TargetType.MUTE) { p, found -> pages += p to found }.nicks)
        // The progress callback gets the page number and the running total found, so page 2
        // reports the full count PAGE_SIZE + 1.
        assertEquals(listOf(1 to SiteStandIn.PAGE_SIZE, 2 to nicks.size), pages)
        assertEquals(nicks, scrape.allFollow(FollowEndpoint.FOLLOWER, "deneme").map { it.nick.value })

        val authors = scrape.allTopicAuthors("cay", title, lastDayOnly = false)
        // Authors come in order of first appearance, each once.
        assertEquals(listOf("yazar 1", "yazar 2", "eski yazar"), authors.map { it.nick })
        assertEquals(TopicAuthor("eski yazar", old), authors.last())
        assertEquals(2, scrape.allTopicAuthors("cay", title, lastDayOnly = true).size)
        // "Eski Yazar" in other letter case still finds the profile, with id and registration day.
        assertEquals(AuthorProfile(old, LocalDate.of(2001, 2, 3).toEpochDay()), scrape.authorProfile("Eski Yazar"))
        // An unknown nick raises HttpStatusException carrying 404.
        assertEquals(404, assertThrows<HttpStatusException> { scrape.authorProfile("kimse") }.code)
    }

    /**
     * Returns the expected exception so its fields can be checked; any other throwable is
     * rethrown, and no throw at all ends in an AssertionError naming E.
     */
    private inline fun <reified E : Throwable> assertThrows(block: () -> Unit): E {
        try {
            block()
        } catch (e: Throwable) {
            if (e is E) return e
            throw e
        }
        throw AssertionError("no ${E::class.simpleName}")
    }
}
