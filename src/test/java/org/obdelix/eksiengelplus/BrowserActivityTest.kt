/*
 * The browser as the app starts it, on the site stand-in: the page it loads, the session bar, the
 * page bridge, the resume bar of a paused operation, and a recreation that keeps the page.
 */
package org.obdelix.eksiengelplus

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import java.net.URL
import java.time.Duration
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.foreground.SystemForegroundService
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.datastore.Stores
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.network.di.BaseUrlHolder
import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.obdelix.eksiengelplus.ops.runtime.OperationWorker
import org.obdelix.eksiengelplus.ops.runtime.TelemetryWorker
import org.obdelix.eksiengelplus.ops.runtime.describe
import org.obdelix.eksiengelplus.webview.PageBridge
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.site.Relation
import stubs.site.SiteStandIn

/**
 * Each test drives a real BrowserActivity against the site server, logged in as "deneme", with
 * WorkManager's test setup running the app's workers.
 */
@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {

    private val app = ApplicationProvider.getApplicationContext<EksiEngelPlusApp>()
    /**
     * Started when the test instance is built; JUnit builds one instance per test method, so each
     * test gets its own server, which tearDown stops.
     */
    private val site = SiteStandIn().start()

    @Before
    fun setUp() {
        // Set before any activity is launched in a test, so BaseUrlHolder carries site.url from
        // the first launch on.
        System.setProperty(BaseUrlHolder.PROPERTY, site.url)
        // "deneme" is the logged-in account; the other three are targets the tests block or pause.
        listOf("deneme", "ahmet", "ayşe", "mehmet").forEach { site.addUser(it) }
        // The session goes into the WebView's CookieManager, which is where the session bar check
        // in the launcher test expects to find "deneme".
        CookieManager.getInstance().setCookie(site.url, "${SiteStandIn.SESSION_COOKIE}=${site.login("deneme")}")
        // Builds on app.workManagerConfiguration to keep the app's own settings, but swaps in
        // SynchronousExecutor so enqueued workers run on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder(app.workManagerConfiguration).setExecutor(SynchronousExecutor()).build(),
        )
    }

    @After
    fun tearDown() {
        site.stop()
        // Cleared so a later test class is not left pointing at a stopped server.
        System.clearProperty(BaseUrlHolder.PROPERTY)
    }

    @Test
    fun launcherShowsTheStandInWithTheSession() {
        // The package manager's launch intent is the one the launcher uses, so this checks which
        // activity the manifest makes the entry point.
        browser(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) { a ->
            val web = a.findViewById<WebView>(R.id.web)
            assertEquals(site.url, shadowOf(web).lastLoadedUrl)
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.loadingCover).visibility)
            // Robolectric's WebView loads nothing, so the test calls onPageFinished itself; the
            // loading cover must be visible before this call and gone after it.
            shadowOf(web).webViewClient.onPageFinished(web, site.url)
            assertEquals(View.GONE, a.findViewById<View>(R.id.loadingCover).visibility)
            // Here the last script evaluated is SCRIPT itself; in the appearance test, with the
            // hiding switches on, a style script is evaluated after it instead.
            assertEquals(PageBridge.SCRIPT, shadowOf(web).lastEvaluatedJavascript)
            // The session is read asynchronously, so both checks wait through settle rather than
            // asserting at once.
            settle { a.findViewById<TextView>(R.id.sessionBar).text.toString() == "deneme" }
            settle { a.identityRepository.identity.value.let { it.eksiNick == "deneme" && it.eksiUserId == 1001L } }
            assertTrue(outbox(a).isEmpty())
        }
    }

    @Test
    fun pageBridgeStartsOperationsAndCopiesShares() {
        browser(Intent(app, BrowserActivity::class.java)) { a ->
            val bridge = shadowOf(a.findViewById<WebView>(R.id.web)).getJavascriptInterface(PageBridge.NAME) as PageBridge
            // Only this first call is valid: "NOPE" is no TargetType name, and "not-a-number"
            // makes title return before any request, so the site ends with ahmet alone blocked.
            bridge.user("BAN", "USER", "ahmet", "", "ENTRY")
            bridge.user("BAN", "NOPE", "ayşe", "", "ENTRY")
            bridge.title("BAN", "MUTE", "x", "not-a-number", false, "TITLE")
            settle { site.relations("deneme", Relation.BLOCKED) == listOf("ahmet") }
            // Waits for exactly one completed operation and no live one, so the run has ended
            // before the screen text is checked.
            settle { runBlocking { a.db.completedOperations().recent().first().size == 1 && OperationWorker.liveCount(a.db) == 0 } }
            assertTrue(shows(a, single("ahmet").describe(a)))

            // Valid SharePayload JSON: its url goes to the clipboard and the copied message is
            // shown.
            bridge.share("""{"url":"${site.url}biri/ahmet","title":"ahmet"}""")
            settle { shows(a, a.getString(R.string.copied)) }
            assertEquals("${site.url}biri/ahmet", a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
            // "{" fails to decode, so onShare receives null and the activity shows copy_failed.
            bridge.share("{")
            settle { shows(a, a.getString(R.string.copy_failed)) }
        }
    }

    @Test
    fun appearanceAndDataSwitchesChangeThePageAndTheOutbox() {
        val config = Stores.configRepository(app)
        runBlocking { config.update { it.copy(blockAds = true, appPromo = true, premiumIcons = false, sendData = true, sendLog = true, noobBan = true) } }
        // A short read interval keeps the worker runs in this test quick.
        OperationWorker.readIntervalMs = 5
        browser(Intent(app, BrowserActivity::class.java)) { a ->
            val web = a.findViewById<WebView>(R.id.web)
            shadowOf(web).webViewClient.onPageFinished(web, site.url)
            val style = shadowOf(web).lastEvaluatedJavascript
            val page = URL(site.url).readText()
            // Each hidden selector must be in the evaluated style and also be a class the served
            // page really uses, so the style matches elements that exist.
            listOf("ad-slot", "app-promo", "premium-icon").forEach { assertTrue(it, ".$it" in style && "class=\"$it\"" in page) }

            // The start's usage row, then the logged error of a run on a nick the site does not have.
            (shadowOf(web).getJavascriptInterface(PageBridge.NAME) as PageBridge).user("BAN", "USER", "kimse", "", "ENTRY")
            // A usage row and a log row are expected; the log comes from the failed run on
            // "kimse", whom the site does not have.
            settle { outbox(a).map { it.kind }.toSet() == setOf("usage", "log") }
            assertTrue(outbox(a).single { it.kind == "usage" }.payloadJson == "{\"version\":\"${BuildConfig.VERSION_NAME}\"}")
            assertTrue(outbox(a).single { it.kind == "log" }.payloadJson.contains("kimse"))

            // Turned off, the rows are dropped unsent.
            runBlocking { config.update { it.copy(sendData = false, sendLog = false) } }
            val wm = WorkManager.getInstance(app)
            // Telemetry work waits on its constraints; the test driver marks them met so
            // TelemetryWorker runs now and, with both switches off, drops the rows.
            wm.getWorkInfosByTag(TelemetryWorker::class.java.name).get().forEach {
                WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(it.id)
            }
            settle { outbox(a).isEmpty() }
        }
    }

    @Test
    fun pausedOperationResumesOrIsCancelled() {
        browser(Intent(app, BrowserActivity::class.java)) { a ->
            val bar = a.findViewById<View>(R.id.resumeBar)
            // A PAUSED checkpoint written straight to the database is enough for the activity to
            // show the resume bar.
            paused(a, "ayşe")
            settle { bar.visibility == View.VISIBLE }
            assertEquals(a.getString(R.string.resume_paused_operation, single("ayşe").describe(a)), a.findViewById<TextView>(R.id.resumeText).text.toString())
            // Resuming runs the operation to its end: ayşe is blocked and the bar hides again.
            a.findViewById<View>(R.id.resumeResume).performClick()
            settle { site.relations("deneme", Relation.BLOCKED) == listOf("ayşe") && bar.visibility == View.GONE }

            paused(a, "mehmet")
            settle { bar.visibility == View.VISIBLE }
            // Cancelling deletes the checkpoint and records a stopped completed operation; mehmet
            // is never blocked.
            a.findViewById<View>(R.id.resumeCancel).performClick()
            settle { shows(a, a.getString(R.string.resume_cancelled)) }
            runBlocking {
                assertEquals(null, a.db.checkpoints().get("paused-mehmet"))
                // Sorted stopped flags: false is ayşe's resumed run, true is mehmet's cancelled
                // one.
                assertEquals(listOf(false, true), a.db.completedOperations().recent().first().map { it.stopped }.sorted())
            }
            assertEquals(listOf("ayşe"), site.relations("deneme", Relation.BLOCKED))
        }
    }

    @Test
    fun recreationKeepsPageHistoryAndOffset() {
        val page = "${site.url}biri/ahmet"
        // An ACTION_VIEW intent with a page URI opens that page rather than the site root.
        val scenario = ActivityScenario.launch<BrowserActivity>(Intent(Intent.ACTION_VIEW, Uri.parse(page), app, BrowserActivity::class.java))
        scenario.onActivity { a ->
            val web = a.findViewById<WebView>(R.id.web)
            assertEquals(page, shadowOf(web).lastLoadedUrl)
            // Two history entries and a 240 px scroll form the state that must survive recreate.
            shadowOf(web).pushEntryToHistory(site.url)
            shadowOf(web).pushEntryToHistory(page)
            web.scrollTo(0, 240)
        }
        // Destroys and rebuilds the activity as a configuration change does.
        scenario.recreate()
        scenario.onActivity { a ->
            val web = a.findViewById<WebView>(R.id.web)
            assertEquals(page, web.url)
            assertEquals(2, web.copyBackForwardList().size)
            // The offset is checked only after onPageFinished, here for the page URL with a
            // fragment added; by then the restored 240 must be applied.
            shadowOf(web).webViewClient.onPageFinished(web, "$page#entry")
            assertEquals(240, web.scrollY)
        }
        scenario.close()
    }

    @Test
    fun aRunHoldsTheForegroundOnlyWhileTheAppIsHidden() {
        // Eight targets, each action 300 ms apart, keep the run going long enough for the test to
        // hide the app partway through.
        val nicks = (1..8).map { "yazar $it" }.onEach { site.addUser(it) }
        OperationWorker.actionIntervalMs = 300
        OperationWorker.readIntervalMs = 5
        // Android starts the manifest's providers with the process; Robolectric does so on first use.
        app.contentResolver.acquireContentProviderClient("${app.packageName}.androidx-startup")!!.close()
        val scenario = ActivityScenario.launch<BrowserActivity>(Intent(app, BrowserActivity::class.java))
        lateinit var db: EksiDatabase
        scenario.onActivity { db = it.db }
        runBlocking { OperationWorker.start(WorkManager.getInstance(app), db, OperationRequest(BanSource.LIST, BanMode.BAN, TargetType.USER, nicks = nicks)) }
        // Two blocks done means the run is under way while the activity is visible, and no
        // foreground service has been started yet.
        settle { site.relations("deneme", Relation.BLOCKED).size >= 2 }
        assertFalse(foregroundStarted())
        // CREATED stops the activity, as when the app is hidden; only after this is the foreground
        // service start expected.
        scenario.moveToState(Lifecycle.State.CREATED)
        settle { foregroundStarted() }
        // Waits for the run to finish before closing the scenario.
        settle { runBlocking { db.completedOperations().recent().first().isNotEmpty() } }
        scenario.close()
    }

    /**
     * nextStartedService takes each started service off Robolectric's queue until null, so a later
     * call sees only services started since.
     */
    private fun foregroundStarted() = generateSequence { shadowOf(app).nextStartedService }
        .any { it.component?.className == SystemForegroundService::class.java.name }

    /**
     * Long.MAX_VALUE as the time bound keeps any row from being left out for being due later.
     */
    private fun outbox(a: BrowserActivity) = runBlocking { a.db.telemetryOutbox().due(Long.MAX_VALUE) }

    private fun single(nick: String) = OperationRequest(BanSource.SINGLE, BanMode.BAN, TargetType.USER, authorNick = nick)

    /** A PAUSED checkpoint of blocking [nick], as a paused run leaves it. */
    private fun paused(a: BrowserActivity, nick: String) = runBlocking {
        // The "paused-$nick" id is the one the cancel check later looks up.
        a.db.checkpoints().upsert(OperationWorker.freshCheckpoint("paused-$nick", single(nick)).copy(state = "PAUSED"))
    }

    private fun browser(intent: Intent, block: (BrowserActivity) -> Unit) {
        // use closes the scenario once block returns.
        ActivityScenario.launch<BrowserActivity>(intent).use { it.onActivity { a -> block(a) } }
    }

    /**
     * Searches every TextView, visible or not, so a hidden view's text also counts as shown.
     */
    private fun shows(a: Activity, text: String): Boolean = texts(a.window.decorView).contains(text)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Polls until the condition holds: each round advances the main looper by 50 ms of Robolectric
     * time, then sleeps 10 ms of real time so worker threads can progress; after 10 s of real time
     * it fails with "timed out".
     */
    private fun settle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
