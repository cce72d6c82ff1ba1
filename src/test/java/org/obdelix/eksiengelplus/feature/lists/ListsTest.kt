/*
 * The lists and author list screens as the user drives them, on the site stand-in: syncing a list
 * (stop and resume), the export, run actions and the date-based run over a list, and saving and
 * running the author list.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.obdelix.eksiengelplus.EksiEngelPlusApp
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.datastore.Stores
import org.obdelix.eksiengelplus.model.DateBulkAction
import org.obdelix.eksiengelplus.model.ListType
import org.obdelix.eksiengelplus.network.di.BaseUrlHolder
import org.obdelix.eksiengelplus.ops.runtime.OperationWorker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import stubs.site.Relation
import stubs.site.SiteStandIn

/**
 * Drives the lists screen and the author list screen in Robolectric against a SiteStandIn server
 * on which "deneme" is logged in, with WorkManager running enqueued work inline so runs started
 * from the UI finish during the test. Each test launches its activity through screen, which also
 * takes the view model's private database by reflection so assertions can read stored users, sync
 * cursors and completed runs. Waiting goes through until, which idles the main looper and polls
 * for up to 30 seconds. UI actions go through row popup menus, the bulk dialog and an exact-text
 * search over the view tree.
 */
@RunWith(RobolectricTestRunner::class)
class ListsTest {
    private val app = ApplicationProvider.getApplicationContext<EksiEngelPlusApp>()
    /**
     * Started when the test instance is built, and JUnit builds one instance per test method, so
     * each test gets its own server, stopped in tearDown.
     */
    private val site = SiteStandIn().start()
    /**
     * Set only inside screen, so users and finished throw if they are called before a screen is
     * launched.
     */
    private lateinit var db: EksiDatabase

    @Before
    fun setUp() {
        // Set before any activity launches, so the app's network layer is pointed at this server's
        // URL.
        System.setProperty(BaseUrlHolder.PROPERTY, site.url)
        // SynchronousExecutor runs each worker on the thread that enqueues it, so a run started
        // from a menu item executes without a separate worker pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder(app.workManagerConfiguration).setExecutor(SynchronousExecutor()).build(),
        )
        // These are set through the class name and so outlive one test in the same JVM; each setUp
        // sets them again, and the short delays keep paged reads quick.
        OperationWorker.readIntervalMs = 5
        OperationWorker.actionIntervalMs = 5
        // "deneme" is the account every relation in these tests belongs to and every
        // site.relations assertion reads.
        site.addUser("deneme")
        // The cookie value comes from site.login, so requests carrying it for site.url are made as
        // "deneme".
        CookieManager.getInstance().setCookie(site.url, "${SiteStandIn.SESSION_COOKIE}=${site.login("deneme")}; Path=/")
    }

    @After
    fun tearDown() {
        site.stop()
        System.clearProperty(BaseUrlHolder.PROPERTY)
    }

    /**
     * ViewModelProvider on the activity returns the model instance the activity holds, and its
     * private "database" field is read so db is the database the screen writes to; renaming that
     * field breaks every test. The body runs inside onActivity, and use closes the scenario
     * afterwards.
     */
    private fun <A : ComponentActivity> screen(type: Class<A>, model: Class<out ViewModel>, test: (A) -> Unit) =
        ActivityScenario.launch(type).use { scenario ->
            scenario.onActivity { activity ->
                val vm = ViewModelProvider(activity)[model]
                db = model.getDeclaredField("database").run { isAccessible = true; get(vm) as EksiDatabase }
                test(activity)
            }
        }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The condition is checked before any idling, so an already true condition returns at once;
     * otherwise every 5 ms the main looper is drained, until 30 seconds pass and check throws
     * IllegalStateException.
     */
    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(5)
        }
    }

    private fun users(type: ListType) = runBlocking { db.relationUsers().users(type) }

    /**
     * Counts completed operations cumulatively, so a test that waits for its second run passes 2
     * rather than 1.
     */
    private fun finished(n: Int) = until { runBlocking { db.completedOperations().recent().first().size >= n } }

    /**
     * The lookup starts from the row view, so the same id (rowCount, rowFreshness) in several rows
     * resolves to the one in the given row.
     */
    private fun Activity.text(id: Int, row: Int = android.R.id.content) =
        findViewById<View>(row).findViewById<TextView>(id).text.toString()

    /**
     * Matches the whole text exactly anywhere under the content view; dialogs and toasts are not
     * searched.
     */
    private fun Activity.shows(text: String) = findViewById<View>(android.R.id.content).withText(text) != null

    private fun Activity.rowView(row: Int, id: Int) = findViewById<View>(row).findViewById<View>(id)

    /**
     * The item argument is used as a menu item id, and callers pass string resource ids, so the
     * row popup must use those ids for its items.
     */
    private fun Activity.menu(row: Int, item: Int) {
        findViewById<View>(row).findViewById<View>(R.id.rowMenu).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
        idle()
    }

    /**
     * Throws ClassCastException if the latest dialog is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Depth-first in child order; returns the first TextView whose full text equals the given one.
     */
    private fun View.withText(text: String): View? =
        if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.withText(text) }

    /**
     * Opens the bulk chooser and clicks the entry whose text is the given string; the !! throws if
     * no such entry exists in the dialog.
     */
    private fun Activity.bulk(label: Int) {
        findViewById<View>(R.id.openBulk).performClick()
        idle()
        dialog().window!!.decorView.withText(getString(label))!!.performClick()
        idle()
    }

    /** Whether a request waits for the site, which the test thread holds. */
    private fun siteWaits() = Thread.getAllStackTraces().any { (thread, stack) ->
        thread.state == Thread.State.BLOCKED && stack.any { it.className.startsWith(SiteStandIn::class.java.name) }
    }

    /**
     * Blocks 75 users, stops the first refresh after some pages, then checks that the resumed
     * refresh fetches the rest without rewriting what was stored, and that the export writes every
     * list.
     */
    @Test
    fun aStoppedRefreshIsPartialTheNextResumesAndTheExportWritesTheLists() {
        // 75 users span more than one page, which the assertion that the first run stored fewer
        // than all of them depends on.
        val nicks = (1..75).map { "yazar $it" }.onEach { site.addUser(it); site.relate("deneme", Relation.BLOCKED, it) }
        screen(ListsActivity::class.java, ListsViewModel::class.java) { a ->
            val held = synchronized(site) {
                a.menu(R.id.rowBlocked, R.string.lists_refresh)
                // Let the site answer until page 1 is stored, then hold the next page while stopping.
                while (users(ListType.BLOCKED).isEmpty()) (site as Object).wait(1)
                // Idling here drives the main looper while the monitor is held; siteWaits turns
                // true once a site thread is blocked on the next page.
                until { siteWaits() && a.rowView(R.id.rowBlocked, R.id.rowSpinner).isShown }
                a.menu(R.id.rowBlocked, R.string.lists_stop)
                users(ListType.BLOCKED).size
            }
            // The held page is stored, then the run ends with the page after it as the cursor.
            until {
                val stored = users(ListType.BLOCKED).size
                // The cursor points at the page after the last full one stored: with two full
                // pages stored it is page 3.
                stored > held && runBlocking { db.listSyncState().get(ListType.BLOCKED) }!!.cursorPage ==
                    stored / SiteStandIn.PAGE_SIZE + 1
            }
            // Each nick's lastSeenAt is kept to show later that the resumed run did not read these
            // users again.
            val firstRun = users(ListType.BLOCKED).associate { it.nick to it.lastSeenAt }
            assertTrue(firstRun.size < nicks.size)
            until {
                a.rowView(R.id.rowBlocked, R.id.rowPartial).isShown && !a.rowView(R.id.rowBlocked, R.id.rowSpinner).isShown &&
                    a.text(R.id.rowCount, R.id.rowBlocked) == "${firstRun.size} kullanıcı"
            }
            // A stopped run leaves the freshness text at its never-refreshed value.
            assertEquals("Hiç yenilenmedi", a.text(R.id.rowFreshness, R.id.rowBlocked))

            // Pull to refresh: the blocked list resumes where it stopped (pages before are not read again).
            val refresh = a.findViewById<SwipeRefreshLayout>(R.id.listsRefresh)
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").run { isAccessible = true; get(refresh) }
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // The listener was called through SwipeRefreshLayout's private mListener field; the
            // wait ends when refreshing stops, the partial marker is gone and the row counts all
            // 75.
            until {
                !refresh.isRefreshing && !a.rowView(R.id.rowBlocked, R.id.rowPartial).isShown &&
                    a.text(R.id.rowCount, R.id.rowBlocked) == "75 kullanıcı"
            }
            assertEquals(nicks.sorted(), users(ListType.BLOCKED).map { it.nick }.sorted())
            // Users from the first run keep the same lastSeenAt, so the pages before the cursor
            // were not read again.
            assertEquals(firstRun, users(ListType.BLOCKED).filter { it.nick in firstRun }.associate { it.nick to it.lastSeenAt })
            assertTrue(a.text(R.id.rowFreshness, R.id.rowBlocked) != "Hiç yenilenmedi")

            // Exporting from the muted row writes every list, not only the muted one.
            a.menu(R.id.rowMuted, R.string.lists_export)
            val file = Uri.parse("content://test/export.txt")
            // Bytes written to this Uri through the content resolver land in out.
            val out = ByteArrayOutputStream().also { shadowOf(app.contentResolver).registerOutputStream(file, it) }
            val asked = shadowOf(a).nextStartedActivityForResult
            // The export asked for a target through an activity for result; answering with
            // RESULT_OK and the Uri lets the write proceed.
            shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(file))
            until { a.shows("Listeler dışa aktarıldı.") }
            val lines = out.toString(Charsets.UTF_8).lines()
            assertEquals("# Engellenen kullanıcılar (75)", lines[0])
            assertEquals(nicks.sorted(), lines.subList(1, 76).sorted())
            assertTrue("# Sessize alınan kullanıcılar (0)" in lines)
        }
    }

    /**
     * Runs the unmute-and-follow action on the muted list, then checks that the date-based run
     * appears only with the date filter on and unblocks only "eski".
     */
    @Test
    fun runActionsAndTheDateBasedRunChangeTheSite() {
        listOf("ahmet", "ayşe").forEach { site.addUser(it); site.relate("deneme", Relation.MUTED, it) }
        site.addUser("eski")
        // Only "yeni" gets a second argument, an epoch day 30 days back; "eski" is added without
        // one.
        site.addUser("yeni", LocalDate.now().minusDays(30).toEpochDay())
        listOf("eski", "yeni").forEach { site.relate("deneme", Relation.BLOCKED, it) }
        screen(ListsActivity::class.java, ListsViewModel::class.java) { a ->
            a.menu(R.id.rowMuted, R.string.lists_refresh)
            a.menu(R.id.rowBlocked, R.string.lists_refresh)
            // Both lists are refreshed first, so the runs below act on users stored in the
            // database.
            until { users(ListType.MUTED).size == 2 && users(ListType.BLOCKED).size == 2 }

            a.menu(R.id.rowMuted, R.string.lists_run)
            dialog().findViewById<View>(R.id.runUnmuteFollow)!!.performClick()
            // The run ends when one completed operation is recorded; the site then has both users
            // followed and none muted.
            finished(1)
            assertEquals(emptyList<String>(), site.relations("deneme", Relation.MUTED))
            assertEquals(listOf("ahmet", "ayşe"), site.relations("deneme", Relation.FOLLOWED))

            // The date-based run opens only with the date filter on, then unblocks only the old account.
            a.bulk(R.string.bulk_date_based)
            // With the date filter off, no dialog holding the source field is shown.
            assertNull(dialog().findViewById<View>(R.id.dateBulkSource))
            runBlocking { Stores.configRepository(app).update { it.copy(enableDateFilter = true) } }
            a.bulk(R.string.bulk_date_based)
            val d = dialog()
            // Spinner positions are tied to order: the action spinner's items must follow
            // DateBulkAction's declaration order for ordinal to pick ENGEL_KALDIR.
            d.findViewById<Spinner>(R.id.dateBulkSource)!!.setSelection(0)
            d.findViewById<EditText>(R.id.dateBulkValue)!!.setText("5")
            d.findViewById<Spinner>(R.id.dateBulkAction)!!.setSelection(DateBulkAction.ENGEL_KALDIR.ordinal)
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // 2 counts both runs of this test.
            finished(2)
            assertEquals(listOf("yeni"), site.relations("deneme", Relation.BLOCKED))
        }
    }

    /**
     * Saves a list containing a blank line, a case-only duplicate and padded text, checks the
     * cleaned result and message, saves again, then runs it.
     */
    @Test
    fun theAuthorListSavesEachNickOnceAndItsRunBlocksThem() {
        listOf("ahmet", "ayşe", "veli").forEach { site.addUser(it) }
        screen(AuthorListActivity::class.java, AuthorListViewModel::class.java) { a ->
            a.findViewById<EditText>(R.id.authorText).setText("ahmet\n\nayşe\nAhmet\n veli \n")
            a.findViewById<View>(R.id.authorSave).performClick()
            until {
                // Saving rewrites the text field to the cleaned list and reports the skipped lines
                // alongside the count of 3.
                a.text(R.id.authorCount) == "3 yazar" && a.text(R.id.authorText) == "ahmet\nayşe\nveli" &&
                    a.shows("3 yazar eklendi, 2 tekrar ya da boş satır atlandı.")
            }
            a.findViewById<View>(R.id.authorSave).performClick()
            // A second save of the already clean text reports no skipped lines.
            until { a.shows("3 yazar eklendi.") }
            assertEquals(listOf("ahmet", "ayşe", "veli"), runBlocking { db.authorList().getAll() }.map { it.nick })

            a.findViewById<View>(R.id.authorRun).performClick()
            finished(1)
            // The run blocks the three saved nicks on the site, in the order they were saved.
            assertEquals(listOf("ahmet", "ayşe", "veli"), site.relations("deneme", Relation.BLOCKED))
        }
    }
}
