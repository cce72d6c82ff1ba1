/*
 * Screen of the user's relation lists (blocked, muted, followed, blocked titles) with their sync
 * state, the bulk actions on them and the ways to the author list and the operations screen.
 * Each row's menu runs an action over the list, refreshes or stops it, or exports the lists; pull
 * to refresh syncs every list.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.launch
import org.obdelix.eksiengelplus.datastore.DateBulkPrefs
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.DateBulkAction
import org.obdelix.eksiengelplus.model.DateBulkSource
import org.obdelix.eksiengelplus.model.DateCriteria
import org.obdelix.eksiengelplus.model.ListType
import org.obdelix.eksiengelplus.ui.fitContentInsideSystemBars

/** Sets a spinner's entries to the texts [labels] and selects [selected]. */
internal fun Spinner.setLabels(labels: List<Int>, selected: Int) {
    // Labels are turned into strings through the spinner's context in the order given, so each
    // adapter position matches its index in labels. Callers rely on this to map
    // selectedItemPosition back to an enum's entries.
    adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, labels.map(context::getString))
        .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
    // Positions line up with the order of labels, so an enum's ordinal selects its label when the
    // labels are listed in that enum's order.
    setSelection(selected)
}

/**
 * The lists screen, driven by [ListsViewModel].
 */
@AndroidEntryPoint
class ListsActivity : Hilt_ListsActivity() {

    /**
     * Scoped to this activity by the viewModels delegate, so the same view model and its flows
     * outlive configuration changes.
     */
    private val viewModel: ListsViewModel by viewModels()
    /**
     * Holds the last row seen for each list, filled by render. The refresh indicator, the error
     * notice and the row menu's stop item read it. A list is missing here until its first row
     * arrives.
     */
    private val rows = HashMap<ListType, ListRow>()
    /**
     * Registered as a field so it exists before the activity starts, as the activity result API
     * requires. The uri is null when the user closes the picker without choosing a file, and then
     * nothing is exported.
     */
    private val export = registerForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        uri?.let(viewModel::export)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lists)
        fitContentInsideSystemBars(this)
        // Pull to refresh queues a sync for every list. The spinner is not cleared here but in
        // render, which keeps it on while any row's status is active.
        findViewById<SwipeRefreshLayout>(R.id.listsRefresh).apply {
            setColorSchemeResources(org.obdelix.eksiengelplus.ui.R.color.eksi_refresh_spinner)
            setOnRefreshListener { viewModel.refreshAll() }
        }
        findViewById<Button>(R.id.openBulk).setOnClickListener { showBulk() }
        findViewById<Button>(R.id.openAuthorList).setOnClickListener {
            startActivity(Intent(this, AuthorListActivity::class.java))
        }
        findViewById<Button>(R.id.openOperations).setOnClickListener {
            startActivity(Intent(this, OperationsActivity::class.java))
        }
        // Each included row layout is found by its id from ROW_IDS, gets its list's title, and
        // opens a menu bound to that list's type.
        ROW_IDS.forEach { (type, id) ->
            val row = findViewById<View>(id)
            row.findViewById<TextView>(R.id.rowTitle).setText(ListsViewModel.titleOf(type))
            row.findViewById<Button>(R.id.rowMenu).setOnClickListener { showRowMenu(type, it) }
        }
        // The collectors run only while the screen is started and restart when it comes back, so
        // each row is redrawn from its flow's latest value. Messages sent in the meantime wait in
        // the view model's buffered channel.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.messages.collect { showMessage(it) } }
                ROW_IDS.forEach { (type, id) ->
                    launch { viewModel.row(type).collect { render(type, findViewById(id), it) } }
                }
            }
        }
    }

    /**
     * Draws one list's row, then the screen-wide parts that depend on every row seen so far. This
     * is why row is stored first.
     */
    private fun render(type: ListType, view: View, row: ListRow) {
        rows[type] = row
        view.findViewById<TextView>(R.id.rowCount).text =
            resources.getQuantityString(R.plurals.lists_user_count, row.count, row.count)
        // The partial mark needs a sync state, so with no state yet it stays hidden.
        view.findViewById<TextView>(R.id.rowPartial).isVisible = row.state?.isPartial == true
        view.findViewById<ProgressBar>(R.id.rowSpinner).isVisible = row.status.isActive
        // A queued or running sync shows sync text; a running one adds page and seen counts when
        // the worker reports progress. An idle list shows its last full refresh time, or the
        // never-refreshed text when there is none.
        view.findViewById<TextView>(R.id.rowFreshness).text = when (val status = row.status) {
            SyncStatus.Queued -> getString(R.string.lists_sync_queued)
            is SyncStatus.Running -> status.progress?.let { getString(R.string.lists_sync_progress, it.page, it.seen) }
                ?: getString(R.string.lists_syncing)
            SyncStatus.Idle -> row.state?.lastFullRefreshAt
                ?.let { DateUtils.formatDateTime(this, it, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME) }
                ?: getString(R.string.lists_never_refreshed)
        }
        // For example, while only the muted list is active the indicator stays on, even after the
        // other rows have turned idle.
        findViewById<SwipeRefreshLayout>(R.id.listsRefresh).isRefreshing = rows.values.any { it.status.isActive }
        // Only one failure is shown at a time: the first found in the map's iteration. An empty
        // error string marks a failure without text and gets the unknown-error text.
        val failed = rows.entries.firstOrNull { it.value.error != null }
        findViewById<TextView>(R.id.listsNotice).apply {
            isVisible = failed != null
            text = failed?.let {
                getString(ListsViewModel.titleOf(it.key)) + ": " +
                    it.value.error!!.ifEmpty { getString(R.string.lists_unknown_error) }
            }
        }
    }

    private fun showRowMenu(type: ListType, anchor: View) {
        val popup = PopupMenu(this, anchor)
        // Stop is offered only while this list's last known status is active, so it is left out
        // before any row has arrived.
        val items = listOfNotNull(
            R.string.lists_run,
            R.string.lists_refresh,
            R.string.lists_stop.takeIf { rows[type]?.status?.isActive == true },
            R.string.lists_export,
        )
        // Each string resource id serves as both the item id and the title, and its index as the
        // order. The click handler below switches on the same ids.
        items.forEachIndexed { order, text -> popup.menu.add(Menu.NONE, text, order, text) }
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.string.lists_run -> showRunActions(type)
                R.string.lists_refresh -> viewModel.refresh(type)
                R.string.lists_stop -> viewModel.stop(type)
                R.string.lists_export -> export.launch(EXPORT_FILE_NAME)
            }
            // Returning true marks every click as handled, including ids without a branch.
            true
        }
        popup.show()
    }

    private fun showRunActions(type: ListType) {
        // Inflated without a parent because the dialog takes the view through setView.
        val view = layoutInflater.inflate(R.layout.dialog_run_actions, null)
        val dialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.lists_run_title, getString(ListsViewModel.titleOf(type))))
            .setView(view)
            .create()
        // Each dialog button maps to one action from RUN_IDS. The dialog is dismissed before the
        // run starts, and the action's label text is passed so the view model can name the run in
        // its message.
        RUN_IDS.forEach { (id, action) ->
            view.findViewById<Button>(id).setOnClickListener {
                dialog.dismiss()
                viewModel.runOnList(type, action, getString(ACTION_LABELS.getValue(action)))
            }
        }
        dialog.show()
    }

    private fun showBulk() {
        // The content is built in code: a vertical box inside a scroll view, so the actions can
        // scroll on small screens.
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Converts 16dp to pixels, truncating; at density 3 this gives 48, with half of that
            // as top padding.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, 0)
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.bulk_title)
            .setView(ScrollView(this).apply { addView(box) })
            .create()
        // These local helpers append to box in call order, so the calls below set the dialog's
        // layout from top to bottom.
        fun text(text: Int, style: Int) = box.addView(TextView(this, null, 0, style).apply { setText(text) })
        // Each action button closes the bulk dialog first, then asks question if there is one, and
        // passes the label's text to run.
        fun action(label: Int, question: Int?, run: (String) -> Unit) = box.addView(
            Button(this, null, 0, R.style.Widget_EksiEngel_Button).apply {
                setText(label)
                setOnClickListener {
                    dialog.dismiss()
                    confirm(label, question, run)
                }
            },
        )
        text(R.string.bulk_hint, R.style.EksiEngel_CardHint)
        text(R.string.bulk_group_relations, R.style.EksiEngel_CardTitle)
        action(R.string.bulk_undoban_all, R.string.lists_run_unblock_all, viewModel::undoBanAll)
        action(R.string.bulk_unmute_all, R.string.lists_run_unmute_all, viewModel::unmuteAll)
        action(R.string.bulk_migrate, R.string.lists_run_migrate, viewModel::migrateBlockedToMuted)
        action(R.string.bulk_block_muted, R.string.lists_run_block_muted, viewModel::blockMuted)
        text(R.string.bulk_group_titles, R.style.EksiEngel_CardTitle)
        action(R.string.bulk_block_titles, R.string.lists_run_titles) { viewModel.titles(BanMode.BAN, it) }
        action(R.string.bulk_unblock_titles, R.string.lists_run_titles) { viewModel.titles(BanMode.UNDOBAN, it) }
        text(R.string.bulk_group_date, R.style.EksiEngel_CardTitle)
        // Date-based has no question, so a click goes straight to the check. The date dialog opens
        // only when the view model allows it; otherwise the view model posts its message.
        action(R.string.bulk_date_based, null) { if (viewModel.dateBasedAllowed()) showDateBulk() }
        dialog.show()
    }

    /** Runs [run] with [label]'s text, after a yes to [question] when there is one. */
    private fun confirm(label: Int, question: Int?, run: (String) -> Unit) {
        val text = getString(label)
        // With no question the action runs at once, and returning here skips building the dialog.
        if (question == null) return run(text)
        AlertDialog.Builder(this)
            .setMessage(question)
            .setPositiveButton(label) { _, _ -> run(text) }
            .setNegativeButton(R.string.author_list_cancel, null)
            .show()
    }

    private fun showDateBulk() {
        val view = layoutInflater.inflate(R.layout.dialog_date_bulk, null)
        val prefs = viewModel.dateBulkPrefs
        // Picks the largest unit that divides the saved days evenly, with days as the fallback
        // because index 0 always matches. For example, 730 gives years (value 2), 60 gives months
        // (2), 45 gives days (45), and 0 gives days.
        val unitIndex = UNIT_DAYS.indices.last { prefs.days > 0 && prefs.days % UNIT_DAYS[it] == 0 || it == 0 }
        val source = view.findViewById<Spinner>(R.id.dateBulkSource)
            .apply { setLabels(SOURCE_LABELS, prefs.source.ordinal) }
        val criteria = view.findViewById<Spinner>(R.id.dateBulkCriteria)
            .apply { setLabels(CRITERIA_LABELS, prefs.criteria.ordinal) }
        val unit = view.findViewById<Spinner>(R.id.dateBulkUnit).apply { setLabels(UNIT_LABELS, unitIndex) }
        val action = view.findViewById<Spinner>(R.id.dateBulkAction)
            .apply { setLabels(DateBulkAction.entries.map(ACTION_LABELS::getValue), prefs.action.ordinal) }
        val value = view.findViewById<EditText>(R.id.dateBulkValue)
        // With no saved days the field stays empty, and the start button reads that as 0.
        if (prefs.days > 0) value.setText((prefs.days / UNIT_DAYS[unitIndex]).toString())
        val daysRow = view.findViewById<View>(R.id.dateBulkDaysRow)
        val dateButton = view.findViewById<Button>(R.id.dateBulkDate)
        // The chosen date, changed by the picker and read when the run starts. It is null until a
        // date is chosen or saved.
        var epochDay = prefs.epochDay
        // Day-based criteria show the amount row, the others the date button. The button's text
        // changes only once a date exists.
        fun showCriteria(usesDays: Boolean) {
            daysRow.isVisible = usesDays
            dateButton.isVisible = !usesDays
            epochDay?.let { day ->
                val millis = LocalDate.ofEpochDay(day).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
                dateButton.text = getString(
                    R.string.bulk_date_date,
                    DateUtils.formatDateTime(this, millis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_UTC),
                )
            }
        }
        showCriteria(prefs.criteria.usesDays)
        // Positions follow DateCriteria order, as CRITERIA_LABELS does, so a position indexes the
        // enum directly.
        criteria.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) =
                showCriteria(DateCriteria.entries[position].usesDays)

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        dateButton.setOnClickListener {
            // The picker opens on the chosen date, or today when there is none. Its months are
            // 0-based while LocalDate's are 1-based, hence -1 here and +1 in the callback.
            val shown = LocalDate.ofEpochDay(epochDay ?: LocalDate.now().toEpochDay())
            DatePickerDialog(this, { _, year, month, day ->
                epochDay = LocalDate.of(year, month + 1, day).toEpochDay()
                // A date is picked only under a date criterion, so the date view is shown and its
                // text redrawn.
                showCriteria(false)
            }, shown.year, shown.monthValue - 1, shown.dayOfMonth).show()
        }
        // Start reads every field when pressed. Each spinner position is taken as an ordinal of
        // its enum. Days is the typed amount times the unit's days, so 3 months gives 90; text
        // that is not a number counts as 0.
        AlertDialog.Builder(this)
            .setTitle(R.string.bulk_date_title)
            .setView(view)
            .setPositiveButton(R.string.bulk_date_start) { _, _ ->
                val prefsToRun = DateBulkPrefs(
                    source = DateBulkSource.entries[source.selectedItemPosition],
                    criteria = DateCriteria.entries[criteria.selectedItemPosition],
                    days = (value.text.toString().toIntOrNull() ?: 0) * UNIT_DAYS[unit.selectedItemPosition],
                    epochDay = epochDay,
                    action = DateBulkAction.entries[action.selectedItemPosition],
                )
                // The dialog title also serves as the run's label.
                viewModel.runDateBased(prefsToRun, getString(R.string.bulk_date_title))
            }
            .setNegativeButton(R.string.author_list_cancel, null)
            .show()
    }

    private companion object {
        /**
         * A suggested name only; the user can change it in the file picker.
         */
        const val EXPORT_FILE_NAME = "eksiengelplus-listeler.txt"

        /**
         * Pairs each list with its row's view id. onCreate uses it both to set up the rows and to
         * bind each row's flow.
         */
        val ROW_IDS = mapOf(
            ListType.BLOCKED to R.id.rowBlocked,
            ListType.MUTED to R.id.rowMuted,
            ListType.FOLLOWED to R.id.rowFollowed,
            ListType.TITLE_BANNED to R.id.rowTitleBanned,
        )

        /**
         * Maps each button of the run dialog to the action it applies to the whole list.
         */
        val RUN_IDS = mapOf(
            R.id.runBlock to DateBulkAction.ENGELLE,
            R.id.runUnblock to DateBulkAction.ENGEL_KALDIR,
            R.id.runUnblockFollow to DateBulkAction.ENGEL_KALDIR_TAKIP,
            R.id.runMute to DateBulkAction.SESSIZE_AL,
            R.id.runUnmute to DateBulkAction.SESSIZDEN_CIKAR,
            R.id.runUnmuteFollow to DateBulkAction.SESSIZDEN_CIKAR_TAKIP,
            R.id.runFollow to DateBulkAction.TAKIP_ET,
            R.id.runUnfollow to DateBulkAction.TAKIPTEN_CIKAR,
        )

        /**
         * Text for every action, used for run labels and for the date dialog's action spinner.
         * getValue throws for an action missing here.
         */
        val ACTION_LABELS = mapOf(
            DateBulkAction.ENGELLE to R.string.bulk_act_engelle,
            DateBulkAction.ENGEL_KALDIR to R.string.bulk_act_engel_kaldir,
            DateBulkAction.ENGEL_KALDIR_TAKIP to R.string.bulk_act_engel_kaldir_takip,
            DateBulkAction.SESSIZE_AL to R.string.bulk_act_sessize_al,
            DateBulkAction.SESSIZDEN_CIKAR to R.string.bulk_act_sessizden_cikar,
            DateBulkAction.SESSIZDEN_CIKAR_TAKIP to R.string.bulk_act_sessizden_cikar_takip,
            DateBulkAction.TAKIP_ET to R.string.bulk_act_takip_et,
            DateBulkAction.TAKIPTEN_CIKAR to R.string.bulk_act_takipten_cikar,
        )

        /** In [DateBulkSource] order. */
        val SOURCE_LABELS = listOf(R.string.bulk_src_blocked, R.string.bulk_src_muted, R.string.bulk_src_author_list)

        /** In [DateCriteria] order. */
        val CRITERIA_LABELS = listOf(
            R.string.bulk_crit_newer, R.string.bulk_crit_older, R.string.bulk_crit_before, R.string.bulk_crit_after,
        )

        /**
         * Kept in the same order as UNIT_DAYS, which the unit spinner's position indexes.
         */
        val UNIT_LABELS = listOf(R.string.bulk_unit_days, R.string.bulk_unit_months, R.string.bulk_unit_years)

        /** Days in one of each [UNIT_LABELS] unit. */
        val UNIT_DAYS = listOf(1, 30, 365)
    }
}
