/*
 * The settings screen as the user drives it: switches persisted across a restart, date rules that
 * gate operations, history sync against the history stand-in, storage clearing, and the help and
 * release-notes screens.
 */
package org.obdelix.eksiengelplus.feature.settings

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.obdelix.eksiengelplus.BuildConfig
import org.obdelix.eksiengelplus.EksiEngelPlusApp
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.database.OperationCheckpointEntity
import org.obdelix.eksiengelplus.database.RegistrationDateCacheEntity
import org.obdelix.eksiengelplus.datastore.EksiConfig
import org.obdelix.eksiengelplus.datastore.Stores
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.DateCriteria
import org.obdelix.eksiengelplus.model.DateFilter
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.obdelix.eksiengelplus.ops.runtime.HistoryClient
import org.obdelix.eksiengelplus.ops.runtime.HistorySync
import org.obdelix.eksiengelplus.ops.runtime.HistorySyncWorker
import org.obdelix.eksiengelplus.ops.runtime.activeDateRules
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.history.HistoryStandIn

/**
 * Drives SettingsActivity in Robolectric, launching a new activity for each phase through settings
 * and waiting with settle, which advances the main looper 100 ms at a time for up to 10 seconds.
 * Switch checks read config.json straight from the app's files directory; rule checks feed the
 * activity's live config into activeDateRules and DateFilter.allows; sync checks use a
 * HistoryStandIn backend with a second HistoryClient as another device. confirmed taps a button,
 * accepts its AlertDialog and checks the toast, and serves device removal, history deletion and
 * both data clearings. Before each test WorkManager is reset with a synchronous executor.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val app = ApplicationProvider.getApplicationContext<EksiEngelPlusApp>()

    /**
     * A new test WorkManager per test, with enqueued work run on the enqueuing thread, so history
     * sync work does not carry over between tests.
     */
    @Before
    fun workManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app,
            androidx.work.Configuration.Builder(app.workManagerConfiguration).setExecutor(SynchronousExecutor()).build(),
        )
    }

    /**
     * Toggles every switch once, checks that each adds its own key to config.json, then reopens
     * the screen and checks each switch shows its toggled value.
     */
    @Test
    fun everySwitchPersistsAndSurvivesARestart() {
        val expected = mutableSetOf<String>()
        settings { a ->
            // One at a time: config.json holds only non-default fields, so its keys name each switch's field.
            a.switches.forEach { (switch, _) ->
                switch.performClick()
                // The key comes from the switch's id name: "switchSyncHistory" becomes
                // "SyncHistory", then "syncHistory"; "switchDateFilter" becomes "dateFilter",
                // which is then replaced by "enableDateFilter".
                expected += app.resources.getResourceEntryName(switch.id).removePrefix("switch")
                    .replaceFirstChar { it.lowercase() }.replace("dateFilter", "enableDateFilter")
                // Each click must add exactly one key, since the file holds only fields changed
                // from their defaults.
                settle { storedKeys() == expected }
            }
        }
        // 13 distinct keys means 13 switches each wrote a different field.
        assertEquals(13, expected.size)
        settings { a ->
            settle { a.switches.all { (switch, field) -> switch.isChecked == !field.read(EksiConfig()) } }
            assertEquals(expected, storedKeys())
        }
    }

    /**
     * Adds a rule through the screen, checks how OLDER_THAN and BEFORE_DATE rules gate a ban
     * request, then disables and deletes the rule.
     */
    @Test
    fun aRuleAddedHereGatesTheNextOperation() = settings { a ->
        a.findViewById<View>(R.id.switchDateFilter).performClick()
        a.findViewById<View>(R.id.rulesAdd).performClick()
        val list = a.findViewById<LinearLayout>(R.id.rulesList)
        // Adding a rule with the date filter switched on gives one rule row and a visible rules
        // section.
        settle { list.childCount == 1 && a.findViewById<View>(R.id.rulesSection).isShown }
        val row = list.getChildAt(0)
        row.findViewById<Spinner>(R.id.ruleCriteria).setSelection(DateCriteria.OLDER_THAN.ordinal)
        row.findViewById<EditText>(R.id.ruleDays).setText("30")
        // Reads the live config each call, so every check sees the latest edit.
        val rules = { a.configRepository.config.value.dateFilterRules }
        settle { rules().single().let { it.criteria == DateCriteria.OLDER_THAN && it.days == 30 } }
        val today = LocalDate.now().toEpochDay()
        // The account's registration day is set ageDays before today.
        fun passes(request: OperationRequest, ageDays: Long) =
            DateFilter.allows(activeDateRules(request, a.configRepository.config.value), today - ageDays, today)
        val block = OperationRequest(BanSource.LIST, BanMode.BAN, TargetType.USER)
        // An OLDER_THAN 30 rule rejects a 10-day-old account and passes a 100-day-old one for a
        // ban.
        assertFalse(passes(block, 10))
        assertTrue(passes(block, 100))
        // The same rule does not stop an UNDOBAN request for a 10-day-old account.
        assertTrue(passes(block.copy(mode = BanMode.UNDOBAN), 10))

        row.findViewById<Spinner>(R.id.ruleCriteria).setSelection(DateCriteria.BEFORE_DATE.ordinal)
        // BEFORE_DATE shows the date field in place of the days field.
        settle { row.findViewById<View>(R.id.ruleDate).isShown && !row.findViewById<View>(R.id.ruleDays).isShown }
        row.findViewById<View>(R.id.ruleDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Months are zero-based, so (2015, 0, 1) is 1 January 2015, epoch day 16436.
            updateDate(2015, 0, 1)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        settle { rules().single().let { it.criteria == DateCriteria.BEFORE_DATE && it.epochDay == 16436L } }
        // An account registered on day 16436 is rejected and one registered on 16435 passes, so
        // the rule wants registration strictly before the date.
        assertFalse(passes(block, today - 16436L))
        assertTrue(passes(block, today - 16435L))

        row.findViewById<CheckBox>(R.id.ruleEnabled).performClick()
        settle { !rules().single().enabled }
        // A disabled rule no longer rejects the account from day 16436.
        assertTrue(passes(block, today - 16436L))
        row.findViewById<View>(R.id.ruleDelete).performClick()
        settle { rules().isEmpty() && list.childCount == 0 && a.findViewById<View>(R.id.rulesEmpty).isShown }
    }

    /**
     * Turns on sync against the backend, pairs into the other device's account by its code and
     * removes this device, then starts a fresh account that the other device joins, and deletes
     * the history.
     */
    @Test
    fun historySyncPairsListsRemovesAndDeletesOnTheStandIn(): Unit = HistoryStandIn().use { backend ->
        System.setProperty(HistorySync.URL_PROPERTY, backend.url)
        // The other app instance: its own device, showing a pairing code.
        val other = HistoryClient(OkHttpClient(), backend.url, HistorySync.API_KEY)
        // The other device enrolls under the label "Öteki" and starts a pairing, so it can show a
        // code.
        val otherToken = runBlocking { other.enroll("Öteki", BuildConfig.VERSION_NAME) }
        val code = runBlocking { other.call("POST", "pair/start/", null, otherToken)!!.getValue("code").jsonPrimitive.content }
        settings { a ->
            val wm = WorkManager.getInstance(app)
            a.findViewById<View>(R.id.switchSyncHistory).performClick()
            // Switching sync on enqueues a HistorySyncWorker; marking its constraints met lets the
            // test driver run it.
            settle { wm.getWorkInfosByTag(HistorySyncWorker::class.java.name).get().isNotEmpty() }
            WorkManagerTestInitHelper.getTestDriver(app)!!
                .setAllConstraintsMet(wm.getWorkInfosByTag(HistorySyncWorker::class.java.name).get().single().id)
            settle {
                wm.getWorkInfosForUniqueWork("eksiengel-history-sync").get().singleOrNull()?.state == WorkInfo.State.ENQUEUED &&
                    runBlocking { a.historySync.status().lastSyncAt > 0 }
            }
            settle { a.window.decorView.text(R.id.historyStatus).startsWith("Son eşitleme: ") }
            // After the first sync the backend knows two devices, this app and "Öteki".
            assertEquals(2, synchronized(backend) { backend.devices.size })

            a.findViewById<View>(R.id.historyPairClaim).performClick()
            val claim = ShadowDialog.getLatestDialog() as AlertDialog
            claim.window!!.decorView.tree().filterIsInstance<EditText>().single().setText(code)
            claim.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Claiming the other device's code leaves this screen waiting until the other device
            // approves through its own API.
            settle { a.window.decorView.text(R.id.historyPairState) == a.getString(R.string.settings_pair_waiting) }
            runBlocking {
                val id = other.callList("GET", "pair/requests/", otherToken).single().jsonObject.getValue("id").jsonPrimitive.content
                other.call("POST", "pair/requests/$id/approve/", null, otherToken)
            }
            val devices = a.findViewById<LinearLayout>(R.id.historyDevices)
            settle { devices.childCount == 2 }
            assertEquals(a.getString(R.string.settings_pair_done), a.window.decorView.text(R.id.historyPairState))
            val mine = devices.tree().filterIsInstance<TextView>().single { "(bu cihaz)" in it.text }
            // The only button in this device's row removes it; afterwards the backend keeps only
            // "Öteki" and the sync switch turns off.
            confirmed(a, (mine.parent as ViewGroup).tree().filterIsInstance<Button>().single(), R.string.settings_device_removed)
            assertEquals(listOf("Öteki"), synchronized(backend) { backend.devices.values.map { it.label } })
            settle { !a.findViewById<CompoundButton>(R.id.switchSyncHistory).isChecked }

            // A fresh account here, the other device joins it through this screen's code, then it is deleted.
            a.findViewById<View>(R.id.historyPairStart).performClick()
            settle { a.window.decorView.text(R.id.historyPairState).startsWith("Eşleştirme kodu: ") }
            // The code is the part after ": " in the pairing state text.
            val ours = a.window.decorView.text(R.id.historyPairState).substringAfter(": ")
            runBlocking { other.call("POST", "pair/claim/", buildJsonObject { put("code", ours) }, otherToken) }
            val pairing = ShadowDialog.getLatestDialog()
            // The approve button appears in the pairing dialog only after the other device's claim
            // reaches this screen.
            settle { pairing.window!!.decorView.tree().any { it is Button && it.text == a.getString(R.string.settings_pair_approve) } }
            pairing.window!!.decorView.tree().first { it is Button && it.text == a.getString(R.string.settings_pair_approve) }.performClick()
            settle { devices.childCount == 2 }
            // After approval both devices belong to one account.
            assertEquals(1, synchronized(backend) { backend.devices.values.map { it.account }.distinct().size })
            pairing.dismiss()
            confirmed(a, a.findViewById(R.id.historyDelete), R.string.settings_history_deleted)
            // Deleting the history removes every device from the backend.
            assertTrue(synchronized(backend) { backend.devices.isEmpty() })
        }
        System.clearProperty(HistorySync.URL_PROPERTY)
    }

    /**
     * Seeds one registration date and one completed checkpoint, checks that clearing empties every
     * table, then that a RUNNING checkpoint makes clearing refused.
     */
    @Test
    fun clearDataEmptiesEveryTableButIsRefusedDuringARun() {
        val db = EksiDatabase.build(app)
        runBlocking {
            db.registrationDates().upsert(RegistrationDateCacheEntity("ahmet", 1001, 14610, 0))
            // A COMPLETED checkpoint does not stop the clearing below.
            db.checkpoints().upsert(OperationCheckpointEntity("done", "COMPLETED", "{}", startedAt = 1, at = 2))
        }
        settings { a ->
            settle { a.findViewById<TextView>(R.id.cacheStats).text == a.getString(R.string.settings_cache_stats, 1, 1) }
            confirmed(a, a.findViewById(R.id.clearData), R.string.settings_data_cleared)
            // Lists every table except SQLite's and Room's own bookkeeping ones; the next
            // assertion makes sure the two seeded tables are among them.
            val tables = db.openHelper.readableDatabase.query(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN " +
                    "('android_metadata', 'sqlite_sequence', 'room_master_table')",
            ).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
            assertTrue("operation_checkpoints" in tables && "registration_date_cache" in tables)
            tables.forEach { table ->
                db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM $table").use { c ->
                    c.moveToFirst()
                    // The table name is the assertion message, so a failure names the table that
                    // kept rows.
                    assertEquals(table, 0, c.getInt(0))
                }
            }

            // With a RUNNING checkpoint, clearing is refused and the row stays.
            runBlocking { db.checkpoints().upsert(OperationCheckpointEntity("live", "RUNNING", "{}", startedAt = 1, at = 2)) }
            confirmed(a, a.findViewById(R.id.clearData), R.string.settings_clear_refused)
            assertEquals(1, runBlocking { db.checkpoints().all() }.size)
        }
        db.close()
    }

    /**
     * Checks the help cards, that the release notes open until dismissed and are skipped
     * afterwards, and the settings button that opens them again.
     */
    @Test
    fun helpAndReleaseNotesShowTheirTexts() {
        ActivityScenario.launch(HelpActivity::class.java).use { scenario ->
            scenario.onActivity { a ->
                val cards = a.findViewById<LinearLayout>(R.id.helpCards)
                // Seven cards; index 3 is the operations card, the one with title, body and note
                // all shown, while card 0's note is hidden.
                assertEquals(7, cards.childCount)
                val operations = cards.getChildAt(3)
                assertEquals(a.getString(R.string.help_operations_title), operations.text(R.id.cardTitle))
                assertEquals(a.getString(R.string.help_operations_body), operations.text(R.id.cardBody))
                assertEquals(a.getString(R.string.help_operations_note), operations.text(R.id.cardNote))
                assertFalse(cards.getChildAt(0).findViewById<View>(R.id.cardNote).isShown)
                // No notes version is stored yet at this point, so showIfNew starts
                // ReleaseNotesActivity.
                ReleaseNotesActivity.showIfNew(a, Stores.identityRepository(a))
                assertEquals(ReleaseNotesActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            }
        }
        ActivityScenario.launch(ReleaseNotesActivity::class.java).use { scenario ->
            scenario.onActivity { a ->
                assertEquals("Sürüm ${BuildConfig.VERSION_NAME}", a.window.decorView.text(R.id.notesVersion))
                assertTrue(a.window.decorView.text(R.id.notesBody).isNotBlank())
                a.findViewById<View>(R.id.notesDismiss).performClick()
                settle { a.isFinishing }
            }
        }
        // Dismissing the notes stores the current version name as the last one shown.
        assertEquals(BuildConfig.VERSION_NAME, Stores.identityRepository(app).identity.value.lastNotesVersion)
        settings { a ->
            ReleaseNotesActivity.showIfNew(a, Stores.identityRepository(a))
            // Once the current version is stored, showIfNew starts nothing.
            assertEquals(null, shadowOf(a).nextStartedActivity)
            a.findViewById<View>(R.id.openReleaseNotes).performClick()
            assertEquals(ReleaseNotesActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
    }

    /**
     * The scenario is closed when the block returns, so a second call acts as a restart of the
     * screen.
     */
    private fun settings(block: (SettingsActivity) -> Unit) {
        ActivityScenario.launch(SettingsActivity::class.java).use { scenario -> scenario.onActivity(block) }
    }

    /** Taps [button], confirms its dialog and waits for the toast, which must be [toast]. */
    private fun confirmed(a: SettingsActivity, button: View, toast: Int) {
        // Counting toasts before the click keeps an earlier toast from ending the wait.
        val shown = ShadowToast.shownToastCount()
        button.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { ShadowToast.shownToastCount() > shown }
        assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast())
    }

    /**
     * A missing file gives an empty set, the same as a file holding only defaults.
     */
    private fun storedKeys(): Set<String> =
        File(app.filesDir, "config.json").takeIf { it.exists() }
            ?.let { Json.parseToJsonElement(it.readText()).jsonObject.keys } ?: emptySet()

    /**
     * Pre-order: the view itself first, then each child's subtree in order.
     */
    private fun View.tree(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

    private fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * The looper is advanced before every check, so the condition is first tested after at least
     * 100 ms of looper time; the 10-second limit is wall-clock time.
     */
    private fun settle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
