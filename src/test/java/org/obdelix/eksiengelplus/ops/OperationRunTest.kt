/*
 * Running operations as the app does: requests started through OperationWorker and run by
 * WorkManager (the app's HiltWorkerFactory builds the real worker) against the site stand-in; the
 * queue, the notification's commands through OperationCommandReceiver, an expired session, a date
 * rule, rate-limit pacing and the reconciler after a crash.
 */
package org.obdelix.eksiengelplus.ops

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.webkit.CookieManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.obdelix.eksiengelplus.EksiEngelPlusApp
import org.obdelix.eksiengelplus.database.CompletedOperationEntity
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.datastore.EksiConfig
import org.obdelix.eksiengelplus.datastore.Stores
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.DateCriteria
import org.obdelix.eksiengelplus.model.DateFilterRule
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.network.di.BaseUrlHolder
import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.obdelix.eksiengelplus.ops.runtime.OperationCommandBus
import org.obdelix.eksiengelplus.ops.runtime.OperationReconciler
import org.obdelix.eksiengelplus.ops.runtime.OperationWaits
import org.obdelix.eksiengelplus.ops.runtime.OperationWorker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.site.Relation
import stubs.site.SiteStandIn

@RunWith(RobolectricTestRunner::class)
class OperationRunTest {
    private val app = ApplicationProvider.getApplicationContext<EksiEngelPlusApp>()
    private val site = SiteStandIn().start()
    private lateinit var wm: WorkManager
    private lateinit var db: EksiDatabase
    private lateinit var session: String

    @Before
    fun setUp() {
        System.setProperty(BaseUrlHolder.PROPERTY, site.url)
        // Test WorkManager is set up with the app's worker factory, so enqueued OperationWorkers
        // are built with the graph's real dependencies.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setWorkerFactory(app.workerFactory).setExecutor(SynchronousExecutor()).build(),
        )
        wm = WorkManager.getInstance(app)
        // The database is taken from a worker's own field. Reads here therefore see the same
        // instance the workers write.
        db = singleton("db")
        // These intervals are static and shared with the worker. setUp resets them to 5 ms before
        // every test, so a slower value set by one test does not carry into the next.
        OperationWorker.readIntervalMs = 5
        OperationWorker.actionIntervalMs = 5
        // "deneme" is the acting account. Every relation assertion below is read from its lists.
        site.addUser("deneme")
        logIn()
    }

    @After
    fun tearDown() {
        site.stop()
        System.clearProperty(BaseUrlHolder.PROPERTY)
    }

    /** A singleton of the app's graph, as the worker gets it. */
    private fun <T> singleton(name: String): T {
        // A worker is built through the factory only to read one of its private fields by
        // reflection. The cast is unchecked, so a wrong `T` fails only where the value is used.
        val worker = TestListenableWorkerBuilder<OperationWorker>(app).setWorkerFactory(app.workerFactory).build()
        @Suppress("UNCHECKED_CAST")
        return OperationWorker::class.java.getDeclaredField(name).run { isAccessible = true; get(worker) as T }
    }

    private fun logIn() = site.login("deneme").also {
        session = it
        CookieManager.getInstance().setCookie(site.url, "${SiteStandIn.SESSION_COOKIE}=$it; Path=/")
    }

    private fun config(change: (EksiConfig) -> EksiConfig) = runBlocking { Stores.configRepository(app).update(change) }

    /**
     * The Boolean is false when the run starts at once and true when it is queued behind a running
     * one, as the queue test shows.
     */
    private fun start(request: OperationRequest) = runBlocking { OperationWorker.start(wm, db, request) }

    private fun list(mode: BanMode, type: TargetType, vararg nicks: String) =
        OperationRequest(BanSource.LIST, mode, type, nicks = nicks.toList())

    /**
     * This polls for up to 30 s, then throws IllegalStateException("timed out"). Each round idles
     * the main looper so notification updates and broadcasts posted there are handled.
     */
    private fun until(what: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!runBlocking { what() }) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The completed rows once there are [n], oldest first. */
    private fun finished(n: Int): List<CompletedOperationEntity> {
        // The test waits until at least `n` rows exist, then reads again. Sorting by id gives the
        // order that indexes such as `finished(3)[2]` rely on.
        until { db.completedOperations().recent().first().size >= n }
        return runBlocking { db.completedOperations().recent().first() }.sortedBy { it.id }
    }

    /**
     * The counts are processed, successful and failed. For example, [3, 2, 0] means three targets
     * were looked at, two were acted on and one was skipped without failing.
     */
    private fun CompletedOperationEntity.counts() = listOf(processed, successful, failed)

    /**
     * `single()` throws unless exactly one checkpoint exists. Call it only while one run is in
     * progress.
     */
    private fun checkpoint() = runBlocking { db.checkpoints().all().single() }

    private fun blocked() = site.relations("deneme", Relation.BLOCKED)

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Taps the action [label] of the posted operation notification, once it is posted. */
    private fun tap(label: String) {
        // Matching actions are gathered from every posted notification, and the newest match is
        // sent. Its PendingIntent delivery is then flushed by idling the main looper.
        val actions = { notifications().flatMap { it.actions.orEmpty().asList() }.filter { it.title == label } }
        until { actions().isNotEmpty() }
        actions().last().actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun blockMuteAndTitleRequestsChangeTheSite() {
        listOf("ahmet", "ayşe", "Çılgın Şükrü", "veli").forEach { site.addUser(it) }
        runBlocking { Stores.configRepository(app).update { it.copy(syncHistory = true) } }
        // A single-user ban starts at once, so `start` returns false. It yields one processed and
        // one successful target.
        assertFalse(start(OperationRequest(BanSource.SINGLE, BanMode.BAN, TargetType.USER, authorNick = "ahmet")))
        assertEquals(listOf(1, 1, 0), finished(1)[0].counts())
        assertEquals(listOf("ahmet"), blocked())

        // Novices are skipped by default, and a nick the site has no profile of is no known non-novice.
        start(list(BanMode.BAN, TargetType.MUTE, "ayşe", "Çılgın Şükrü", "kimse"))
        // Three nicks are processed but only two are muted. "kimse" has no profile at the site and
        // is skipped, not counted as failed.
        assertEquals(listOf(3, 2, 0), finished(2)[1].counts())
        assertEquals(listOf("ayşe", "Çılgın Şükrü"), site.relations("deneme", Relation.MUTED))

        val title = site.addTitle("pazartesi sendromu", "ahmet", "veli", "ayşe")
        // The title has three authors: ahmet, veli and ayşe. ahmet is already blocked, so the
        // counts read [3, 2, 0] and the blocked list keeps him first.
        start(OperationRequest(BanSource.TITLE, BanMode.BAN, TargetType.USER, titleSlug = "pazartesi-sendromu", titleId = title))
        // ahmet was blocked already: "only what is needed" skips him.
        assertEquals(listOf(3, 2, 0), finished(3)[2].counts())
        assertEquals(listOf("ahmet", "veli", "ayşe"), blocked())
        // Every finished run removes its checkpoint.
        assertTrue(runBlocking { db.checkpoints().all().isEmpty() })
        // One history event per action done.
        assertEquals(5, runBlocking { db.historyOutbox().pending(50).size })
    }

    @Test
    fun scopeAndActionSwitchesShapeTheRun() {
        listOf("dost", "eski", "yeni").forEach { site.addUser(it) }
        site.addUser("acemi", novice = true)
        site.relate("deneme", Relation.FOLLOWED, "dost")
        site.relate("deneme", Relation.BLOCKED, "eski")
        val all = arrayOf("dost", "eski", "acemi", "yeni")
        // By default the followed, the already blocked and the novice users are skipped.
        start(list(BanMode.BAN, TargetType.USER, *all))
        // By default, dost is followed, eski is already blocked and acemi is a novice. All three
        // are skipped, so only yeni counts as successful; eski appears in the list only because it
        // was blocked beforehand.
        assertEquals(listOf(4, 1, 0), finished(1)[0].counts())
        assertEquals(listOf("eski", "yeni"), blocked())
        config { it.copy(protectFollowed = false, onlyRequired = false, noobBan = true) }
        start(list(BanMode.BAN, TargetType.USER, *all))
        // With the three switches off, all four count as successful, including the already blocked
        // eski.
        assertEquals(listOf(4, 4, 0), finished(2)[1].counts())
        assertEquals(listOf("eski", "yeni", "dost", "acemi"), blocked())

        // "Mute instead" turns a block into a mute; "their titles too" adds a title block.
        listOf("veli", "ali").forEach { site.addUser(it) }
        config { it.copy(mute = true) }
        start(OperationRequest(BanSource.SINGLE, BanMode.BAN, TargetType.USER, authorNick = "veli"))
        finished(3)
        config { it.copy(mute = false, titleBan = true) }
        start(OperationRequest(BanSource.SINGLE, BanMode.BAN, TargetType.USER, authorNick = "ali"))
        finished(4)
        // ali is blocked and title-blocked because titleBan is on. veli appears only among the
        // mutes because mute was on for its run.
        assertEquals(listOf("eski", "yeni", "dost", "acemi", "ali"), blocked())
        assertEquals(listOf("veli"), site.relations("deneme", Relation.MUTED))
        assertEquals(listOf("ali"), site.relations("deneme", Relation.TITLE_BLOCKED))
    }

    @Test
    fun aSecondRequestWaitsForTheRunningOne() {
        // Actions of 100 ms keep the first run busy long enough for the second start to be queued
        // rather than run.
        OperationWorker.actionIntervalMs = 100
        val nicks = (1..4).map { "yazar $it" }.onEach { site.addUser(it) }
        assertFalse(start(list(BanMode.BAN, TargetType.USER, *nicks.toTypedArray())))
        assertTrue(start(list(BanMode.BAN, TargetType.MUTE, "yazar 1")))
        assertEquals(1, runBlocking { db.queuedTasks().all().size })
        val (first, second) = finished(2)
        // The second run started no earlier than the first completed, so queued requests run one
        // after another.
        assertTrue(second.requestJson.contains("MUTE") && second.startedAt >= first.completedAt)
        assertEquals(nicks, blocked())
        assertEquals(listOf("yazar 1"), site.relations("deneme", Relation.MUTED))
        // The queued row is removed once its run starts or ends, so the queue is empty afterwards.
        assertTrue(runBlocking { db.queuedTasks().all().isEmpty() })
    }

    @Test
    fun notificationPausesResumesAndStopsTheRun() {
        // Actions of 250 ms give the pause time to land in the middle of the ten-user list.
        OperationWorker.actionIntervalMs = 250
        val nicks = (1..10).map { "yazar $it" }.onEach { site.addUser(it) }
        start(list(BanMode.BAN, TargetType.USER, *nicks.toTypedArray()))
        until { checkpoint().processed >= 1 }
        tap("Duraklat")
        until { checkpoint().state == "PAUSED" }
        val paused = checkpoint()
        // The paused checkpoint keeps a cursor, and only part of the list is blocked. That cursor
        // is what a resume continues from.
        assertTrue(paused.cursorJson != null && blocked().size in 1..9)
        assertEquals(paused.operationId, runBlocking { OperationWorker.pausedOperation(db) }?.operationId)

        tap("Sürdür")
        // Progress past the paused count proves the resume picked up the run again.
        until { checkpoint().processed > paused.processed }
        tap("Duraklat")
        until { checkpoint().state == "PAUSED" }
        // Stopped while paused: no worker runs, yet it ends, and no command is left behind.
        tap("Durdur")
        val row = finished(1).single()
        // A stop while paused still closes the run as stopped. It keeps the processed count
        // reached after the resume, at most 9 of 10.
        assertTrue(row.stopped && row.processed in paused.processed + 1..9)
        // Each processed nick was blocked, so the site's list matches the processed count.
        assertEquals(row.processed, blocked().size)
        assertTrue(runBlocking { db.checkpoints().all().isEmpty() })
        assertTrue(notifications().isEmpty())
        // No STOP command is left on the bus for this operation after it ended.
        assertEquals(null, singleton<OperationCommandBus>("commands").peek(paused.operationId))
    }

    @Test
    fun anExpiredSessionPausesAListRunForLoginAndSurdurFinishesIt() {
        OperationWorker.actionIntervalMs = 200
        val nicks = (1..6).map { "yazar $it" }.onEach { site.addUser(it) }
        start(list(BanMode.BAN, TargetType.USER, *nicks.toTypedArray()))
        // The session expires only after two blocks, so the pause happens mid-list.
        until { blocked().size >= 2 }
        site.expire(session)
        until { notifications().singleOrNull()?.extras?.getString(Notification.EXTRA_TEXT) == "Duraklatıldı: oturum açın" }
        // An expired session parks the run as PAUSED_AUTH instead of failing its targets.
        assertEquals("PAUSED_AUTH", checkpoint().state)
        assertTrue(blocked().size < nicks.size)

        // A fresh login sets a new cookie. Only after that does the resume tap let the run finish.
        logIn()
        tap("Sürdür")
        // The final counts are [6, 6, 0]. The action cut off by the expiry was done again rather
        // than counted as failed.
        assertEquals(listOf(6, 6, 0), finished(1)[0].counts())
        assertEquals(nicks, blocked())
    }

    @Test
    fun aDateRuleSkipsUsersOutsideIt() {
        // eski's account dates from 2005 and yeni's from ten days ago.
        site.addUser("eski", LocalDate.of(2005, 1, 1).toEpochDay())
        site.addUser("yeni", LocalDate.now().minusDays(10).toEpochDay())
        // A NEWER_THAN 30 days rule keeps yeni only. Both are processed, one is successful.
        val rule = DateFilterRule("r", DateCriteria.NEWER_THAN, days = 30)
        start(list(BanMode.BAN, TargetType.USER, "eski", "yeni").copy(dateRule = rule))
        assertEquals(listOf(2, 1, 0), finished(1)[0].counts())
        assertEquals(listOf("yeni"), blocked())
    }

    @Test
    fun aRateLimitLengthensTheWaitAndACrashIsReconciled() {
        // The site's Retry-After holds the next action back, and the screen sees the wait.
        val veli = site.addUser("veli")
        // These are the same waits the worker writes, so the test observes what the screen would
        // show.
        val waits = singleton<OperationWaits>("waits")
        site.rateLimitNext(1, 1)
        val began = System.currentTimeMillis()
        start(OperationRequest(BanSource.SINGLE, BanMode.BAN, TargetType.USER, authorNick = "veli", authorId = veli))
        until { waits.remaining.value.isNotEmpty() }
        val row = finished(1)[0]
        // At least 1000 ms passed between start and completion. The rate-limited action still
        // ended as a success, not a failure.
        assertTrue(row.completedAt - began >= 1000 && row.counts() == listOf(1, 1, 0))
        // The wait entry is cleared once the run is over.
        assertTrue(waits.remaining.value.isEmpty())

        // A crash leaves a run marked running, one never enqueued, and one stopping.
        val reconciler = OperationReconciler(db, wm, singleton<OperationCommandBus>("commands"))
        val request = list(BanMode.BAN, TargetType.MUTE, "veli")
        runBlocking {
            // The three checkpoints stand for a crash: one marked RUNNING, one left in its fresh
            // state, and one STOPPING with two targets processed.
            db.checkpoints().upsert(OperationWorker.freshCheckpoint("running", request).copy(state = "RUNNING"))
            db.checkpoints().upsert(OperationWorker.freshCheckpoint("idle", request))
            db.checkpoints().upsert(OperationWorker.freshCheckpoint("stopping", request).copy(state = "STOPPING", processed = 2))
            reconciler.reconcile()
        }
        val rows = finished(3).associateBy { it.taskId }
        // The never-enqueued run was run to its end and not stopped. The stopping one was closed
        // as stopped with its processed count of 2 kept, and veli's mute comes from a run of this
        // request.
        assertEquals(listOf(false, true), listOf(rows.getValue("idle").stopped, rows.getValue("stopping").stopped))
        assertEquals(2, rows.getValue("stopping").processed)
        assertEquals(listOf("veli"), site.relations("deneme", Relation.MUTED))
        // Only the run that was marked RUNNING stays, now INTERRUPTED.
        assertEquals("INTERRUPTED", checkpoint().state)
        runBlocking {
            // The first stop of the interrupted run succeeds. A second call finds nothing left to
            // stop and returns false.
            assertTrue(reconciler.stop("running"))
            assertFalse(reconciler.stop("running"))
        }
        assertTrue(finished(4).last().stopped)
    }
}
