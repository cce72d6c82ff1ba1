/*
 * Settings screen: the switches bound to EksiConfig, the date-filter rules, the history sync
 * section (status, pairing, devices, account), storage maintenance and about. Its pieces are
 * CollectConfig with OnCreateConfigCollector, RunConfigUpdate, RunDeviceRemoval, RunHistoryDelete,
 * RunPairClaim and RunPairWatch.
 */
package org.obdelix.eksiengelplus.feature.settings

import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkManager
import com.google.android.material.switchmaterial.SwitchMaterial
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.obdelix.eksiengelplus.BuildConfig
import org.obdelix.eksiengelplus.datastore.ConfigRepository
import org.obdelix.eksiengelplus.datastore.EksiConfig
import org.obdelix.eksiengelplus.model.DateCriteria
import org.obdelix.eksiengelplus.model.DateFilterRule
import org.obdelix.eksiengelplus.ops.runtime.HistorySync
import org.obdelix.eksiengelplus.ops.runtime.HistorySyncWorker
import org.obdelix.eksiengelplus.ui.fitContentInsideSystemBars

/**
 * The settings screen. Its members are public because the inline pieces beside it read them.
 */
@AndroidEntryPoint
class SettingsActivity : Hilt_SettingsActivity() {

    /**
     * These are filled by inject() in Hilt_SettingsActivity during super.onCreate, so onCreate can
     * use them right after that call.
     */
    @Inject lateinit var configRepository: ConfigRepository
    @Inject lateinit var maintenance: Maintenance
    @Inject lateinit var historySync: HistorySync

    /** True while the screen is being filled from a config, so that filling it writes nothing. */
    var filling = false

    /** Each switch of the screen with the config field it shows. */
    lateinit var switches: List<Pair<SwitchMaterial, SwitchBinding>>

    /** Ids of the rules whose rows are shown; rows are rebuilt only when these change. */
    private var shownRuleIds: List<String>? = null

    /** The pairing code this screen shows, while pair requests are watched. */
    private var pairCode: HistorySync.PairCode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        fitContentInsideSystemBars(this)
        // Each switch id is paired with two lambdas: the first reads one EksiConfig field, and the
        // second returns a copy of the config with that field set to the new value.
        switches = listOf(
            R.id.switchOnlyRequired to SwitchBinding({ it.onlyRequired }, { c, v -> c.copy(onlyRequired = v) }),
            R.id.switchProtectFollowed to SwitchBinding({ it.protectFollowed }, { c, v -> c.copy(protectFollowed = v) }),
            R.id.switchNoobBan to SwitchBinding({ it.noobBan }, { c, v -> c.copy(noobBan = v) }),
            R.id.switchMute to SwitchBinding({ it.mute }, { c, v -> c.copy(mute = v) }),
            R.id.switchTitleBan to SwitchBinding({ it.titleBan }, { c, v -> c.copy(titleBan = v) }),
            R.id.switchDateFilter to SwitchBinding({ it.enableDateFilter }, { c, v -> c.copy(enableDateFilter = v) }),
            R.id.switchBlockAds to SwitchBinding({ it.blockAds }, { c, v -> c.copy(blockAds = v) }),
            R.id.switchPremiumIcons to SwitchBinding({ it.premiumIcons }, { c, v -> c.copy(premiumIcons = v) }),
            R.id.switchAppPromo to SwitchBinding({ it.appPromo }, { c, v -> c.copy(appPromo = v) }),
            R.id.switchSendData to SwitchBinding({ it.sendData }, { c, v -> c.copy(sendData = v) }),
            R.id.switchSendLog to SwitchBinding({ it.sendLog }, { c, v -> c.copy(sendLog = v) }),
            R.id.switchAnalysis to SwitchBinding({ it.analysis }, { c, v -> c.copy(analysis = v) }),
            R.id.switchSyncHistory to SwitchBinding({ it.syncHistory }, { c, v -> c.copy(syncHistory = v) }),
        ).map { (id, field) -> findViewById<SwitchMaterial>(id) to field }
        // A checked change that happens while filling is true comes from the screen being filled,
        // not from the user, so it is not written back to the config. Without this check, every
        // fill would start a config update for each switch.
        switches.forEach { (switch, field) ->
            switch.setOnCheckedChangeListener { _, checked ->
                if (!filling) lifecycleScope.launch { runConfigUpdate(field.write, checked) }
            }
        }
        // A new rule gets a random UUID id and NEWER_THAN as its criteria. The id is what
        // renderRules compares and what editRule and the delete button match on.
        findViewById<View>(R.id.rulesAdd).setOnClickListener {
            editRules { it + DateFilterRule(UUID.randomUUID().toString(), DateCriteria.NEWER_THAN) }
        }
        findViewById<View>(R.id.historyPairStart).setOnClickListener { startPairing() }
        findViewById<View>(R.id.historyPairClaim).setOnClickListener { claimPairing() }
        findViewById<View>(R.id.historyDevicesRefresh).setOnClickListener { lifecycleScope.launch { renderDevices() } }
        // History deletion runs only after the user confirms in the dialog.
        findViewById<View>(R.id.historyDelete).setOnClickListener {
            confirm(R.string.settings_history_delete_title, getString(R.string.settings_history_delete_body),
                R.string.settings_history_delete_confirm) { lifecycleScope.launch { runHistoryDelete() } }
        }
        // Clearing the cache is followed by renderStorage, so the counts shown match the emptied
        // cache.
        findViewById<View>(R.id.clearCache).setOnClickListener {
            lifecycleScope.launch {
                maintenance.clearCache()
                toast(R.string.settings_cache_cleared)
                renderStorage()
            }
        }
        findViewById<View>(R.id.clearData).setOnClickListener {
            confirm(R.string.settings_clear_data_title, getString(R.string.settings_clear_data_body),
                R.string.settings_clear_data_confirm) { lifecycleScope.launch { clearData() } }
        }
        findViewById<View>(R.id.openReleaseNotes).setOnClickListener {
            startActivity(Intent(this, ReleaseNotesActivity::class.java))
        }
        findViewById<TextView>(R.id.aboutVersion).text = getString(R.string.settings_about_version, BuildConfig.VERSION_NAME)
        // open() catches ActivityNotFoundException, so a device with no browser or mail app shows
        // a toast instead.
        findViewById<View>(R.id.aboutWebsite).setOnClickListener { open(Intent(Intent.ACTION_VIEW, Uri.parse(WEBSITE))) }
        findViewById<View>(R.id.aboutPrivacy).setOnClickListener { open(Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY))) }
        findViewById<View>(R.id.aboutContact).setOnClickListener {
            open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$CONTACT"))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_about_contact_subject)))
        }
        // Each job runs in its own coroutine on lifecycleScope, so a collect that keeps suspending
        // does not hold up the others. All of them end when the activity is destroyed.
        lifecycleScope.launch { collectConfig() }
        lifecycleScope.launch {
            // Each time a history sync run ends, the status line and the device list are shown
            // again.
            HistorySyncWorker.ends(WorkManager.getInstance(this@SettingsActivity)).collect {
                refreshHistoryStatus()
                renderDevices()
            }
        }
        lifecycleScope.launch { renderStorage() }
        lifecycleScope.launch { renderDevices() }
    }

    /** Shows the date-filter rules of [config]. */
    fun renderRules(config: EksiConfig) {
        // The rules section follows the date-filter switch. The empty label follows the rule list
        // even when the rows are not rebuilt.
        findViewById<View>(R.id.rulesSection).isVisible = config.enableDateFilter
        val rules = config.dateFilterRules
        findViewById<View>(R.id.rulesEmpty).isVisible = rules.isEmpty()
        // Rows are rebuilt only when the list of ids changes, for example from [a, b] to [a, b,
        // c], or through removal or reordering. Editing the days, date, criteria or enabled flag
        // of rule b keeps [a, b], so this returns and the row being edited is kept.
        if (rules.map { it.id } == shownRuleIds) return
        shownRuleIds = rules.map { it.id }
        val list = findViewById<LinearLayout>(R.id.rulesList)
        list.removeAllViews()
        rules.forEach { list.addView(ruleRow(it, list)) }
    }

    private fun ruleRow(rule: DateFilterRule, parent: ViewGroup): View {
        val row = layoutInflater.inflate(R.layout.view_rule_row, parent, false)
        val days = row.findViewById<EditText>(R.id.ruleDays)
        val date = row.findViewById<Button>(R.id.ruleDate)
        // A criteria whose usesDays is true shows the days field; any other criteria shows the
        // date button.
        fun showValue(criteria: DateCriteria) {
            days.isVisible = criteria.usesDays
            date.isVisible = !criteria.usesDays
        }
        showValue(rule.criteria)
        row.findViewById<CheckBox>(R.id.ruleEnabled).apply {
            isChecked = rule.enabled
            // The listener is attached after isChecked is set, so setting the initial state does
            // not write an edit.
            setOnCheckedChangeListener { _, on -> editRule(rule.id) { it.copy(enabled = on) } }
        }
        row.findViewById<Spinner>(R.id.ruleCriteria).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, CRITERIA.map { getString(it) })
            // Selecting by ordinal and mapping a position back through DateCriteria.entries both
            // depend on CRITERIA listing its labels in DateCriteria's order.
            setSelection(rule.criteria.ordinal, false)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val criteria = DateCriteria.entries[position]
                    showValue(criteria)
                    editRule(rule.id) { it.copy(criteria = criteria) }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
        }
        // The text is set before the watcher is attached, so showing the stored value does not
        // write an edit.
        days.setText(rule.days?.toString())
        // Text that is not an integer, including empty text, stores null days. For example, "12"
        // becomes 12, while "" or "1a" becomes null.
        days.doAfterTextChanged { text -> editRule(rule.id) { it.copy(days = text.toString().toIntOrNull()) } }
        rule.epochDay?.let { date.text = formatDay(it) }
        date.setOnClickListener {
            // The picker opens at today's date, not at the rule's stored day.
            val shown = LocalDate.now()
            // DatePickerDialog months count from 0, so picking March gives month 2, and month + 1
            // turns it into LocalDate.of(year, 3, day). The initial month is converted the other
            // way with monthValue - 1.
            DatePickerDialog(this, { _, year, month, day ->
                val epochDay = LocalDate.of(year, month + 1, day).toEpochDay()
                date.text = formatDay(epochDay)
                editRule(rule.id) { it.copy(epochDay = epochDay) }
            }, shown.year, shown.monthValue - 1, shown.dayOfMonth).show()
        }
        row.findViewById<View>(R.id.ruleDelete).setOnClickListener {
            // The rule is removed by its id, so its row disappears on the next renderRules because
            // the id list changed.
            editRules { rules -> rules.filterNot { it.id == rule.id } }
        }
        return row
    }

    private fun formatDay(epochDay: Long): String =
        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(LocalDate.ofEpochDay(epochDay))

    /**
     * Only the rule whose id matches is changed; the others are passed through as they are.
     */
    private fun editRule(id: String, change: (DateFilterRule) -> DateFilterRule) =
        editRules { rules -> rules.map { if (it.id == id) change(it) else it } }

    private fun editRules(change: (List<DateFilterRule>) -> List<DateFilterRule>) {
        // The change is applied to the rules read inside update, not to the list this row was
        // built from, so edits made one after another build on each other.
        lifecycleScope.launch { configRepository.update { it.copy(dateFilterRules = change(it.dateFilterRules)) } }
    }

    /** Shows the history sync status of this device. */
    suspend fun refreshHistoryStatus() {
        // Any failure of status() gives null and the failed text. Order of checks: a disabled sync
        // shows off; otherwise a last sync time wins over failures. For example, lastSyncAt > 0
        // with failures 3 still shows the time.
        val status = runCatching { historySync.status() }.getOrNull()
        findViewById<TextView>(R.id.historyStatus).text = when {
            status == null -> getString(R.string.settings_history_failed)
            !status.enabled -> getString(R.string.settings_history_off)
            status.lastSyncAt > 0 -> getString(R.string.settings_history_status, formatTime(status.lastSyncAt))
            status.failures > 0 -> getString(R.string.settings_history_waiting)
            else -> getString(R.string.settings_history_never)
        }
    }

    /** Shows the devices linked to the history account. */
    suspend fun renderDevices() {
        val list = findViewById<LinearLayout>(R.id.historyDevices)
        // devices is null when status() or devices() threw, and empty when the device is not
        // enrolled or has no devices. The two cases show different messages.
        val devices = runCatching {
            if (historySync.status().enrolled) historySync.devices() else emptyList()
        }.getOrNull()
        list.removeAllViews()
        if (devices.isNullOrEmpty()) {
            list.addView(TextView(this).apply {
                setText(if (devices == null) R.string.settings_devices_failed else R.string.settings_devices_none)
            })
            return
        }
        devices.forEach { device ->
            val label = device.label.ifBlank { getString(clientLabel(device.client)) }
            val name = if (device.isCurrent) getString(R.string.settings_device_current, label) else label
            list.addView(LinearLayout(this).apply {
                addView(TextView(context).apply {
                    text = getString(R.string.settings_device_row, name, formatTime(device.lastSeenAt))
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(Button(context).apply {
                    setText(R.string.settings_device_remove)
                    setOnClickListener {
                        // Removing the current device gets its own title and body; any other
                        // device's body names its label.
                        val (title, body) =
                            if (device.isCurrent) R.string.settings_device_remove_self to getString(R.string.settings_device_remove_self_body)
                            else R.string.settings_device_remove to getString(R.string.settings_device_remove_body, label)
                        confirm(title, body, R.string.settings_device_remove) { lifecycleScope.launch { runDeviceRemoval(device) } }
                    }
                })
            })
        }
    }

    /** Opens a pairing: shows its code, and the other devices' requests in a dialog until closed. */
    private fun startPairing() = lifecycleScope.launch {
        // If pairStart fails, a toast is shown and the whole launch ends, leaving pairCode and the
        // state text unchanged.
        val code = runCatching { historySync.pairStart() }.getOrElse {
            toast(R.string.settings_pair_failed)
            return@launch
        }
        // pairCode is stored before the watch starts, because watchPairRequests reads its
        // expiresAt.
        pairCode = code
        val state = findViewById<TextView>(R.id.historyPairState)
        state.text = getString(R.string.settings_pair_code, code.code)
        val requests = LinearLayout(this@SettingsActivity).apply { orientation = LinearLayout.VERTICAL }
        // When the watch returns on its own, the state line shows that the code expired.
        val watch = lifecycleScope.launch {
            runPairWatch(requests)
            state.setText(R.string.settings_pair_expired)
        }
        AlertDialog.Builder(this@SettingsActivity)
            .setTitle(getString(R.string.settings_pair_code, code.code))
            .setMessage(R.string.settings_pair_hint)
            .setView(requests)
            .setNegativeButton(R.string.settings_pair_close, null)
            .setOnDismissListener {
                // A watch that is still active means the user closed the dialog, so the code text
                // is cleared. A watch that already ended has left the expired text, and that text
                // is kept.
                if (watch.isActive) state.text = ""
                watch.cancel()
            }
            .show()
            .also { dialog -> watch.invokeOnCompletion { dialog.dismiss() } }
    }

    /** Asks for a code shown on another device and claims it. */
    private fun claimPairing() {
        // The entered code is trimmed of surrounding spaces before it is claimed.
        val input = EditText(this).apply { setHint(R.string.settings_pair_claim_hint) }
        AlertDialog.Builder(this)
            .setTitle(R.string.settings_pair_claim_title)
            .setMessage(R.string.settings_pair_claim_body)
            .setView(input)
            .setPositiveButton(R.string.settings_pair_claim_ok) { _, _ ->
                lifecycleScope.launch { runPairClaim(input.text.toString().trim()) }
            }
            .setNegativeButton(R.string.settings_cancel, null)
            .show()
    }

    /** Waits until the claimed pairing is approved or denied on the other device, then says so. */
    suspend fun waitForApproval() {
        val state = findViewById<TextView>(R.id.historyPairState)
        state.setText(R.string.settings_pair_waiting)
        // WAITING polls again after POLL_MS; every other state ends the loop with its own text.
        // Any exception from pairState() also ends it, with the failed text.
        while (true) {
            val result = runCatching { historySync.pairState() }.getOrElse {
                state.setText(R.string.settings_pair_failed)
                return
            }
            when (result) {
                HistorySync.PairState.WAITING -> delay(POLL_MS)
                // Approval links this device, so the status line and the device list are
                // refreshed.
                HistorySync.PairState.APPROVED -> {
                    state.setText(R.string.settings_pair_done)
                    refreshHistoryStatus()
                    renderDevices()
                    return
                }
                HistorySync.PairState.DENIED -> return state.setText(R.string.settings_pair_refused)
                HistorySync.PairState.EXPIRED -> return state.setText(R.string.settings_pair_expired)
                HistorySync.PairState.NONE -> return state.setText("")
            }
        }
    }

    /** Shows the pair requests from other devices in [requests], each to approve or deny. */
    suspend fun watchPairRequests(requests: LinearLayout) {
        // With no code shown, this returns at once. Otherwise it polls until the wall-clock time
        // passes expiresAt; at 3 s per poll, a code valid for 60 s gives about 20 polls.
        val expiresAt = pairCode?.expiresAt ?: return
        // Ids answered here are hidden on later polls, even if pairRequests still lists them.
        val answered = mutableSetOf<Long>()
        while (System.currentTimeMillis() < expiresAt) {
            // A failed poll is treated as no requests for that round, and polling goes on.
            val open = runCatching { historySync.pairRequests() }.getOrDefault(emptyList())
            // The request views are rebuilt from scratch on every poll.
            requests.removeAllViews()
            open.filter { it.id !in answered }.forEach { request ->
                val who = getString(
                    if (request.client == "EXTENSION") R.string.settings_pair_request_extension
                    else R.string.settings_pair_request_android
                )
                requests.addView(TextView(this).apply { text = getString(R.string.settings_pair_request, who) })
                requests.addView(LinearLayout(this).apply {
                    listOf(true to R.string.settings_pair_approve, false to R.string.settings_pair_deny).forEach { (approve, label) ->
                        addView(Button(context).apply {
                            setText(label)
                            setOnClickListener {
                                // The answered id is recorded and the views are cleared at once,
                                // so the same request cannot be answered twice before the next
                                // poll.
                                answered += request.id
                                requests.removeAllViews()
                                lifecycleScope.launch { answerPair(request.id, approve) }
                            }
                        })
                    }
                })
            }
            delay(POLL_MS)
        }
    }

    private suspend fun answerPair(id: Long, approve: Boolean) {
        try {
            historySync.answerPair(id, approve)
            toast(if (approve) R.string.settings_pair_approved else R.string.settings_pair_denied_here)
            // Only an approval adds a device, so the device list is refreshed only then.
            if (approve) renderDevices()
        } catch (_: HistorySync.StalePairRequest) {
            toast(R.string.settings_pair_stale)
        } catch (_: Exception) {
            toast(R.string.settings_pair_failed)
        }
    }

    private suspend fun renderStorage() {
        // Expired counts rows older than Maintenance's retention time, measured from now.
        val stats = maintenance.stats()
        findViewById<TextView>(R.id.dbStats).text =
            getString(R.string.settings_db_stats, Formatter.formatShortFileSize(this, stats.dbSizeBytes))
        findViewById<TextView>(R.id.cacheStats).text =
            getString(R.string.settings_cache_stats, stats.regDateCount, stats.regDateExpired)
    }

    /** Clears every table and the rules, unless an operation has not ended. */
    private suspend fun clearData() {
        // The date-filter rules are cleared from the config only when the tables were cleared. The
        // storage counts are shown again in either case.
        if (maintenance.clearAllData()) {
            configRepository.update { it.copy(dateFilterRules = emptyList()) }
            toast(R.string.settings_data_cleared)
        } else {
            toast(R.string.settings_clear_refused)
        }
        renderStorage()
    }

    /**
     * action runs only on the positive button; cancel just closes the dialog.
     */
    private fun confirm(@StringRes title: Int, message: String, @StringRes ok: Int, action: () -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(ok) { _, _ -> action() }
            .setNegativeButton(R.string.settings_cancel, null)
            .show()
    }

    private fun open(intent: Intent) {
        try {
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            toast(R.string.settings_about_no_app)
        }
    }

    /**
     * Both date and time are shown, formatted for the device's locale.
     */
    private fun formatTime(millis: Long): String =
        DateUtils.formatDateTime(this, millis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)

    fun toast(@StringRes resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }

    private companion object {
        const val WEBSITE = "https://app-site.example/"
        const val PRIVACY = "https://app-site.example/privacy"
        const val CONTACT = "contact@app-site.example"
        /**
         * The time between polls, used by both waitForApproval and watchPairRequests.
         */
        const val POLL_MS = 3_000L

        /** Labels of DateCriteria, in its order. */
        val CRITERIA = listOf(
            R.string.settings_criteria_newer, R.string.settings_criteria_older,
            R.string.settings_criteria_before, R.string.settings_criteria_after,
        )

        /**
         * Any client other than "EXTENSION" is labelled as Android.
         */
        fun clientLabel(client: String): Int =
            if (client == "EXTENSION") R.string.settings_device_extension else R.string.settings_device_android
    }
}
