/*
 * The operations screen as the app opens it (the SHOW_OPERATIONS action): its sections filled by
 * real runs against the site stand-in, stop and remove through the reconciler and the database,
 * pull-to-refresh reconciling and syncing with the history stand-in, and a paired device's task
 * shown and cancelled.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.obdelix.eksiengelplus.BrowserActivity
import org.obdelix.eksiengelplus.EksiEngelPlusApp
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.datastore.Stores
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.network.di.BaseUrlHolder
import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.obdelix.eksiengelplus.ops.runtime.HistorySync
import org.obdelix.eksiengelplus.ops.runtime.InMemoryCommandBus
import org.obdelix.eksiengelplus.ops.runtime.OperationCommand
import org.obdelix.eksiengelplus.ops.runtime.OperationWorker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.history.HistoryStandIn
import stubs.site.Relation
import stubs.site.SiteStandIn

/**
 * Opens OperationsActivity through the SHOW_OPERATIONS action and checks its four sections
 * (running, queued, finished, remote) by flattening each row into its visible texts joined by " |
 * ". Runs are started directly through OperationWorker.start against a SiteStandIn server, while a
 * HistoryStandIn backend takes the history sync calls; both URLs go in through system properties
 * in setUp. The activity launched in setUp stays in ops, whose db, refresh and historySync the
 * tests use directly. The second test builds a second HistorySync on its own in-memory database
 * and files directory to act as a paired device.
 */
@RunWith(RobolectricTestRunner::class)
class OperationsActivityTest {
    private val app = ApplicationProvider.getApplicationContext<EksiEngelPlusApp>()
    private val site = SiteStandIn().start()
    private val backend = HistoryStandIn()
    /**
     * Assigned in setUp from onActivity; every helper below reads views through it.
     */
    private lateinit var ops: OperationsActivity

    @Before
    fun setUp() {
        System.setProperty(BaseUrlHolder.PROPERTY, site.url)
        // Set before the activity launches, alongside the site URL, so the screen's history sync
        // calls the backend started for this test.
        System.setProperty(HistorySync.URL_PROPERTY, backend.url)
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder(app.workManagerConfiguration).setExecutor(SynchronousExecutor()).build(),
        )
        OperationWorker.readIntervalMs = 5
        OperationWorker.actionIntervalMs = 5
        // setPackage restricts resolution of the action to this app, so the launch goes through
        // the manifest's intent filter for SHOW_OPERATIONS.
        ActivityScenario.launch<OperationsActivity>(
            Intent("org.obdelix.eksiengelplus.SHOW_OPERATIONS").setPackage(app.packageName),
        ).onActivity { ops = it }
        idle()
    }

    @After
    fun tearDown() {
        site.stop()
        backend.close()
        System.clearProperty(BaseUrlHolder.PROPERTY)
        System.clearProperty(HistorySync.URL_PROPERTY)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * On timeout, the message lists the rows of all four sections.
     */
    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out: ${sections()}" }
            idle()
            Thread.sleep(10)
        }
    }

    /**
     * Hidden views and everything under them contribute nothing; TextViews, including buttons,
     * contribute their text in child order.
     */
    private fun texts(v: View): List<String> = when {
        !v.isVisible -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> v.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    /** Each row of section [id] as its visible texts (buttons included) joined by " | ". */
    private fun rows(id: Int) = ops.findViewById<ViewGroup>(id).children.map { texts(it).joinToString(" | ") }.toList()

    /**
     * Order matters to callers: take(2) gives the running and queued sections.
     */
    private fun sections() = listOf(R.id.opsRunning, R.id.opsQueued, R.id.opsFinished, R.id.opsRemote).map { rows(it) }

    private fun shown(id: Int) = ops.findViewById<View>(id).isVisible

    private fun summary() = ops.findViewById<TextView>(R.id.opsSummary).text.toString()

    /** Taps the button [label] in the first row of section [id] that has one. */
    private fun tap(id: Int, label: String) {
        // Searches two levels below each row; every direct child of a row is cast to ViewGroup, so
        // a row with a plain child view throws, and first throws if no view carries the label.
        ops.findViewById<ViewGroup>(id).children.flatMap { (it as ViewGroup).children }
            .flatMap { (it as? ViewGroup)?.children.orEmpty() }
            .first { it is TextView && it.text == label }.performClick()
        idle()
    }

    /** Pulls the screen down far enough to refresh, as a finger does. */
    private fun pull() {
        // All events share time t; the finger moves from y 5 to 900 to pass the refresh distance,
        // and the assertion checks the gesture alone started refreshing.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 900f,
            MotionEvent.ACTION_UP to 900f).forEach { (action, y) ->
            ops.refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        assertTrue(ops.refresh.isRefreshing)
        // The spinner's animation end calls the listener; Robolectric draws no frames to end it.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(ops.refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Returns OperationWorker.start's result; a request queued behind a running one returns true.
     */
    private fun start(request: OperationRequest) = runBlocking {
        OperationWorker.start(WorkManager.getInstance(app), ops.db, request)
    }

    /**
     * Runs a single ban, then a slow follower collection with a list run queued behind it, and
     * checks removing the queued run and stopping the running one.
     */
    @Test
    fun runsShowInTheirSectionsAndStopAndRemoveTakeEffect() {
        // Before any run every empty marker shows and the remote section's header stays hidden.
        assertEquals(listOf(true, true, true, false),
            listOf(R.id.opsRunningEmpty, R.id.opsQueuedEmpty, R.id.opsFinishedEmpty, R.id.opsRemoteHeader).map { shown(it) })
        assertEquals("Çalışan işlem yok.", summary())
        // Logging in after the screen opened shows the screen needs no session to start empty.
        site.addUser("deneme")
        CookieManager.getInstance().setCookie(site.url, "${SiteStandIn.SESSION_COOKIE}=${site.login("deneme")}; Path=/")
        val ahmet = site.addUser("ahmet")
        start(OperationRequest(BanSource.SINGLE, BanMode.BAN, TargetType.USER, authorNick = "ahmet", authorId = ahmet))
        until { rows(R.id.opsFinished).isNotEmpty() }
        // Finished rows carry the count texts and the retry and open-source buttons.
        assertEquals(listOf("Tek kullanıcı (engelleme): ahmet | 1 / 1 işlendi, 1 başarılı | Tekrar dene | Kaynağı aç"), rows(R.id.opsFinished))
        assertEquals(listOf("ahmet"), site.relations("deneme", Relation.BLOCKED))
        tap(R.id.opsFinished, "Kaynağı aç")
        val opened = shadowOf(ops).nextStartedActivity
        // The source of a single-user run opens BrowserActivity on the user's page under site.url.
        assertEquals(listOf(BrowserActivity::class.java.name, "${site.url}biri/ahmet"), listOf(opened.component?.className, opened.dataString))

        // Followers are collected a page at a time; the slow reads keep the run collecting.
        site.addUser("ssg")
        (1..25).forEach { site.addUser("okur $it"); site.relate("okur $it", Relation.FOLLOWED, "ssg") }
        // A 4-second read delay keeps the follower run collecting after its first reads, long
        // enough to see the "20 bulundu" state of 25 followers.
        OperationWorker.readIntervalMs = 4_000
        start(OperationRequest(BanSource.FOLLOW, BanMode.BAN, TargetType.MUTE, authorNick = "ssg"))
        assertTrue(start(OperationRequest(BanSource.LIST, BanMode.UNDOBAN, TargetType.USER, nicks = listOf("ahmet"))))
        until { rows(R.id.opsRunning).singleOrNull()?.contains("20 bulundu") == true }
        // The queued list run shows only its title and buttons, no progress texts.
        assertEquals(
            listOf(
                listOf("Takipçileri (sessize alma): ssg | Çalışıyor | 0 / 0 işlendi, 0 başarılı | " +
                    "Kullanıcılar toplanıyor: 20 bulundu | Duraklat | Durdur | Kaynağı aç"),
                listOf("Liste (engel kaldırma): ahmet | Kaldır | Kaynağı aç"),
            ),
            sections().take(2),
        )
        tap(R.id.opsQueued, "Kaynağı aç")
        // A list run has no source page, so tapping open-source shows a message instead of
        // starting an activity.
        until { texts(ops.window.decorView).contains("Bu işlemin kaynağı açılamıyor.") }
        assertEquals(listOf(false, false), listOf(shown(R.id.opsRunningEmpty), shown(R.id.opsQueuedEmpty)))
        assertEquals("1 çalışıyor, 1 sırada", summary())

        tap(R.id.opsQueued, "Kaldır")
        until { shown(R.id.opsQueuedEmpty) }
        // Removing the queued run deletes its row from the queued tasks table, not only from the
        // screen.
        assertTrue(runBlocking { ops.db.queuedTasks().all().isEmpty() })
        tap(R.id.opsRunning, "Durdur")
        // The row first shows the stopping text and a toast, before the run leaves the running
        // section.
        until { rows(R.id.opsRunning).single().contains("Durduruluyor…") }
        assertEquals("İşlem durduruldu.", ShadowToast.getTextOfLatestToast())
        until { shown(R.id.opsRunningEmpty) && rows(R.id.opsFinished).size == 2 }
        // Index 0 is the follower run, so finished rows are newest first.
        assertEquals("Takipçileri (sessize alma): ssg | 0 / 0 işlendi, 0 başarılı | Tekrar dene | Kaynağı aç", rows(R.id.opsFinished)[0])
        assertTrue(runBlocking { ops.db.completedOperations().recentWithTaskIds(0) }[0].stopped)
        // Stopped while collecting, the run muted nobody, and with the list run removed "ahmet"
        // stays blocked.
        assertTrue(site.relations("deneme", Relation.MUTED).isEmpty())
        assertEquals(listOf("ahmet"), site.relations("deneme", Relation.BLOCKED))
        assertEquals("Çalışan işlem yok.", summary())
    }

    /**
     * Pairs device B with the screen's sync, gives B a running task and this device a RUNNING
     * checkpoint with no work, then checks that a pull reconciles, syncs and cancels B's task.
     */
    @Test
    fun pullToRefreshReconcilesAndSyncsAndAPairedDevicesTaskIsCancelled() = runBlocking {
        // Used only for device B's checkpoint, so no follower run happens on the site.
        val follow = OperationRequest(BanSource.FOLLOW, BanMode.BAN, TargetType.USER, authorNick = "ssg")
        Stores.configRepository(app).update { it.copy(syncHistory = true) }
        val a = ops.historySync
        // Gives device B its own files directory, so the config written through
        // Stores.configRepository(ctxB) stays apart from the app's.
        val ctxB = object : ContextWrapper(app) {
            override fun getFilesDir() = File(app.filesDir, "b").apply { mkdirs() }
        }
        val dbB = Room.inMemoryDatabaseBuilder(app, EksiDatabase::class.java).build()
        val busB = InMemoryCommandBus()
        // B shares the app's WorkManager but has its own database, config, client and command bus.
        val b = HistorySync(ctxB, dbB, Stores.configRepository(ctxB), Stores.identityRepository(ctxB), OkHttpClient(),
            busB, WorkManager.getInstance(app))
        Stores.configRepository(ctxB).update { it.copy(syncHistory = true) }
        // Order matters: A starts pairing, B claims the code, A approves the one request, and
        // pairState lets B see it is paired.
        b.pairClaim(a.pairStart().code)
        a.answerPair(a.pairRequests().single().id, approve = true)
        b.pairState()
        dbB.checkpoints().upsert(OperationWorker.freshCheckpoint("b-op", follow).copy(state = "RUNNING", processed = 3, total = 10))
        // B uploads its RUNNING checkpoint at 3 of 10 to the backend.
        b.syncOnce()
        // A run of this device that died with the app: no work runs it any more.
        val dead = OperationRequest(BanSource.LIST, BanMode.BAN, TargetType.MUTE, nicks = listOf("veli"))
        // With no work behind it, the screen still counts this checkpoint as running until a
        // refresh reconciles it.
        ops.db.checkpoints().upsert(OperationWorker.freshCheckpoint("dead", dead).copy(state = "RUNNING"))
        until { rows(R.id.opsRunning).isNotEmpty() }
        assertEquals("1 çalışıyor, 0 sırada", summary())

        // The pull reconciles the local checkpoint into the interrupted state with a clear-all row
        // above it, and syncing fills the remote section.
        pull()
        until { rows(R.id.opsRemote).isNotEmpty() && !ops.refresh.isRefreshing }
        assertEquals(
            listOf("1 yarım kalmış işlem | Yarım kalanları temizle",
                "Liste (sessize alma): veli | Yarıda kaldı | 0 / 0 işlendi, 0 başarılı | Tekrar dene | Kaldır | Kaynağı aç"),
            rows(R.id.opsRunning),
        )
        val remote = rows(R.id.opsRemote).single()
        // The middle of the remote row varies, so only its start and end are checked.
        assertTrue(remote, remote.startsWith("Takipçileri (engelleme): ssg | ") && remote.endsWith(" · Çalışıyor · 3 / 10 | İptal et"))
        assertTrue(shown(R.id.opsRemoteHeader))
        // After reconciling, the interrupted run no longer counts as running.
        assertEquals("Çalışan işlem yok.", summary())

        tap(R.id.opsRemote, "İptal et")
        until { rows(R.id.opsRemote).single().contains("İptal istendi") }
        // Cancelling sets the cancel flag of B's task on the backend; B's next sync turns it into
        // a STOP command for b-op on B's bus.
        assertTrue(backend.tasks.getValue("b-op").cancel)
        b.syncOnce()
        assertEquals(OperationCommand.STOP, busB.peek("b-op"))

        tap(R.id.opsRunning, "Yarım kalanları temizle")
        until { shown(R.id.opsRunningEmpty) }
        // Clearing interrupted runs deletes their checkpoints from the database.
        assertTrue(ops.db.checkpoints().all().isEmpty())
        dbB.close()
    }
}
