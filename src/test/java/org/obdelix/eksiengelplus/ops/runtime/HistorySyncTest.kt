/*
 * History sync and telemetry against the history stand-in: the app's own HistorySync (device A,
 * reached through its HiltWorkerFactory) and a second device B built over its own database and
 * stores; pairing, remote tasks and cancels, device removal and account deletion, sync off,
 * backoff after failures, telemetry delivery.
 */
package org.obdelix.eksiengelplus.ops.runtime

import android.content.ContextWrapper
import android.os.Looper
import android.webkit.CookieManager
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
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
import org.obdelix.eksiengelplus.datastore.Stores
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.network.di.BaseUrlHolder
import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.history.HistoryStandIn
import stubs.site.Relation
import stubs.site.SiteStandIn

@RunWith(RobolectricTestRunner::class)
class HistorySyncTest {
    private val app = ApplicationProvider.getApplicationContext<EksiEngelPlusApp>()
    private val backend = HistoryStandIn()
    private val site = SiteStandIn().start()
    private lateinit var wm: WorkManager
    private val follow = OperationRequest(BanSource.FOLLOW, BanMode.BAN, TargetType.USER, authorNick = "ssg")
    /**
     * The FOLLOW request is encoded once with HistoryJson. It is reused as the requestJson of rows
     * inserted by hand.
     */
    private val request = HistoryJson.encodeToString(OperationRequest.serializer(), follow)

    @Before
    fun setUp() {
        System.setProperty(HistorySync.URL_PROPERTY, backend.url)
        System.setProperty(BaseUrlHolder.PROPERTY, site.url)
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setWorkerFactory(app.workerFactory).setExecutor(SynchronousExecutor()).build(),
        )
        wm = WorkManager.getInstance(app)
    }

    @After
    fun tearDown() {
        backend.close()
        site.stop()
        System.clearProperty(BaseUrlHolder.PROPERTY)
    }

    /**
     * This suspend version delays instead of sleeping, so other coroutines on the runBlocking
     * thread can run while it waits.
     */
    private suspend fun until(what: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            delay(10)
        }
    }

    private inline fun <reified W : ListenableWorker> worker(): W =
        TestListenableWorkerBuilder<W>(app).setWorkerFactory(app.workerFactory).build()

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).run { isAccessible = true; get(this@field) as T }

    /** The app's singleton, as its HistorySyncWorker gets it. */
    private fun appSync(): HistorySync = worker<HistorySyncWorker>().field("sync")

    /**
     * `getValue` throws if the backend has no such task, and `!!` throws if the task has no status
     * field.
     */
    private fun backendStatus(taskId: String) = backend.tasks.getValue(taskId).fields["status"]!!.jsonPrimitive.content

    private suspend fun enable(context: android.content.Context, on: Boolean = true) =
        Stores.configRepository(context).update { it.copy(syncHistory = on) }

    @Test
    fun pairedDevicesShareTasksCancelsAndLeave() = runBlocking {
        val a = appSync()
        val dbA: EksiDatabase = a.field("db")
        // B's files directory is a "b" subdirectory of the app's. Whatever B's stores keep under
        // filesDir is then apart from A's.
        val ctxB = object : ContextWrapper(app) {
            override fun getFilesDir() = File(app.filesDir, "b").apply { mkdirs() }
        }
        val dbB = Room.inMemoryDatabaseBuilder(app, EksiDatabase::class.java).build()
        // B is built by hand over its own in-memory database, a plain OkHttpClient and an
        // in-memory command bus. It shares only the WorkManager with A.
        val b = HistorySync(ctxB, dbB, Stores.configRepository(ctxB), Stores.identityRepository(ctxB), OkHttpClient(), InMemoryCommandBus(), wm)
        enable(app)
        enable(ctxB)

        b.pairClaim(a.pairStart().code)
        assertEquals(HistorySync.PairState.WAITING, b.pairState())
        val ask = a.pairRequests().single()
        a.answerPair(ask.id, approve = true)
        // The approval is reported once, and the next read returns NONE.
        assertEquals(HistorySync.PairState.APPROVED, b.pairState())
        assertEquals(HistorySync.PairState.NONE, b.pairState())
        // Once approved, the request cannot be answered again; a second answer throws
        // StalePairRequest.
        assertTrue(runCatching { a.answerPair(ask.id, approve = false) }.exceptionOrNull() is HistorySync.StalePairRequest)
        val devices = b.devices()
        assertEquals(2, devices.size)
        // Both devices list the same two device ids after pairing.
        assertEquals(devices.map { it.id }.toSet(), a.devices().map { it.id }.toSet())
        val self = devices.single { it.isCurrent }

        // A run on A (slow reads and actions over ssg's 25 followers) shows on B; B's cancel
        // reaches A's worker as STOP and the run ends as CANCELLED.
        site.addUser("deneme")
        CookieManager.getInstance().setCookie(site.url, "${SiteStandIn.SESSION_COOKIE}=${site.login("deneme")}; Path=/")
        site.addUser("ssg")
        (1..25).forEach { site.addUser("okur $it"); site.relate("okur $it", Relation.FOLLOWED, "ssg") }
        // Slow reads and actions keep the run over 25 followers in progress through the whole sync
        // round trip.
        OperationWorker.readIntervalMs = 1_000
        OperationWorker.actionIntervalMs = 2_000
        OperationWorker.start(wm, dbA, follow)
        val id = dbA.checkpoints().all().single().operationId
        until { dbA.checkpoints().get(id)?.state == "RUNNING" }
        // A must sync first so the running task reaches the backend before B pulls it.
        a.syncOnce()
        b.syncOnce()
        val remote = dbB.remoteTasks().observeAll().first().single()
        assertEquals(listOf(id, "RUNNING"), listOf(remote.taskId, remote.status))
        assertTrue(remote.description.endsWith("ssg"))
        // The cancel is only a flag on B's row until A's next sync carries it over.
        b.cancelRemote(id)
        assertTrue(dbB.remoteTasks().observeAll().first().single().cancelRequested)
        a.syncOnce()
        assertTrue(dbA.historyTasks().get(id)!!.cancelRequested)
        // The checkpoint disappears once the worker acted on the STOP. The run is then recorded as
        // stopped with fewer than 25 blocks.
        until { dbA.checkpoints().get(id) == null }
        assertTrue(dbA.completedOperations().recentWithTaskIds(0).single { it.taskId == id }.stopped)
        assertTrue(site.relations("deneme", Relation.BLOCKED).size < 25)
        // A's next sync pushes the CANCELLED status, and B's next sync drops the finished remote
        // task.
        a.syncOnce()
        assertEquals("CANCELLED", dbA.historyTasks().get(id)!!.status)
        assertEquals("CANCELLED", backendStatus(id))
        b.syncOnce()
        assertTrue(dbB.remoteTasks().observeAll().first().isEmpty())

        // B leaves (its sync turns off), then A deletes the account.
        b.removeDevice(self.id, isCurrent = true)
        // Removing the current device leaves one device at the backend. It also turns B's sync off
        // and clears its device token.
        assertEquals(1, backend.devices.size)
        assertFalse(Stores.configRepository(ctxB).config.value.syncHistory)
        assertEquals("", Stores.identityRepository(ctxB).identity.value.historyDeviceToken)
        a.deleteAccount()
        // Deleting the account empties the backend's devices and tasks. A ends neither enabled nor
        // enrolled.
        assertTrue(backend.devices.isEmpty() && backend.tasks.isEmpty())
        assertFalse(a.status().enabled || a.status().enrolled)
        dbB.close()
    }

    @Test
    fun offSendsNothingAndFailuresBackOffUntilTheNextSync() = runBlocking {
        val a = appSync()
        val now = System.currentTimeMillis()
        // This finished row exists while sync is still off. The forced sync below uploads it as
        // DONE.
        a.field<EksiDatabase>("db").completedOperations().insert(
            CompletedOperationEntity(taskId = "op-2", requestJson = request, stopped = false, processed = 5, successful = 4, failed = 1, startedAt = now, completedAt = now),
        )
        // With sync off, the worker still succeeds but enrolls nothing, and lastSyncAt stays 0.
        assertEquals(ListenableWorker.Result.success(), worker<HistorySyncWorker>().doWork())
        assertTrue(backend.devices.isEmpty())
        assertEquals(0L, a.status().lastSyncAt)

        enable(app)
        backend.failing = true
        // A failing backend counts one failure and sets a backoff time in the future.
        worker<HistorySyncWorker>().doWork()
        val failed = a.status()
        assertEquals(1, failed.failures)
        assertTrue(failed.backoffUntil > now)
        backend.failing = false
        // A plain sync inside the backoff window does nothing, so no device has enrolled yet.
        a.syncOnce()
        assertTrue(backend.devices.isEmpty())
        // A forced sync ignores the backoff. Success resets the failure count and backoff, and
        // sets lastSyncAt.
        a.syncOnce(force = true)
        val ok = a.status()
        assertTrue(ok.failures == 0 && ok.backoffUntil == 0L)
        assertTrue(ok.lastSyncAt >= now)
        assertEquals("DONE", backendStatus("op-2"))
    }

    @Test
    fun telemetryReachesTheEndpointOnceAndLeavesTheOutbox() = runBlocking {
        val db: EksiDatabase = appSync().field("db")
        val config = Stores.configRepository(app)
        val row = CompletedOperationEntity(taskId = "op-3", requestJson = request, stopped = true, processed = 2, successful = 2, failed = 0, startedAt = 1, completedAt = 5)
        // With analysis off, reporting queues nothing in the outbox.
        TelemetryWorker.reportOperation(wm, db, config.config.value, row)
        assertTrue(db.telemetryOutbox().due(Long.MAX_VALUE).isEmpty())

        config.update { it.copy(analysis = true) }
        TelemetryWorker.reportOperation(wm, db, config.config.value, row)
        val work = wm.getWorkInfosForUniqueWork("eksiengel-telemetry").get().single()
        // The unique telemetry work waits on constraints until the test driver marks them met. The
        // test then polls up to 100 × 50 ms = 5 s for it to finish.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        for (i in 1..100) if (!wm.getWorkInfoById(work.id).get()!!.state.isFinished) Thread.sleep(50)
        assertEquals(1, backend.telemetry.size)
        assertEquals("FOLLOW", backend.telemetry[0]["payload"]!!.jsonObject["source"]!!.jsonPrimitive.content)
        // Delivery removes the row from the outbox.
        assertTrue(db.telemetryOutbox().due(Long.MAX_VALUE).isEmpty())
        // A second worker run finds nothing due and sends nothing more.
        worker<TelemetryWorker>().doWork()
        assertEquals(1, backend.telemetry.size)
    }
}
