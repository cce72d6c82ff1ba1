/*
 * Screen of the operations: running, queued and finished ones on this device and running ones on
 * paired devices, each with its actions. Its pieces are the Observe* collectors that
 * OnCreateLaunchers starts, ReconcileAndSync, and the Remove*, StopRunningOperation and
 * CancelRemoteTask actions.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkManager
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.obdelix.eksiengelplus.BrowserActivity
import org.obdelix.eksiengelplus.database.CompletedOperationEntity
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.database.OperationCheckpointEntity
import org.obdelix.eksiengelplus.database.QueuedTaskEntity
import org.obdelix.eksiengelplus.database.RemoteTaskEntity
import org.obdelix.eksiengelplus.datastore.ConfigRepository
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.toEksiSlug
import org.obdelix.eksiengelplus.network.di.BaseUrlHolder
import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.obdelix.eksiengelplus.ops.engine.OperationState
import org.obdelix.eksiengelplus.ops.runtime.HistoryJson
import org.obdelix.eksiengelplus.ops.runtime.HistorySync
import org.obdelix.eksiengelplus.ops.runtime.OperationCollecting
import org.obdelix.eksiengelplus.ops.runtime.OperationCommand
import org.obdelix.eksiengelplus.ops.runtime.OperationCommandBus
import org.obdelix.eksiengelplus.ops.runtime.OperationReconciler
import org.obdelix.eksiengelplus.ops.runtime.OperationWaits
import org.obdelix.eksiengelplus.ops.runtime.OperationWorker
import org.obdelix.eksiengelplus.ops.runtime.describe
import org.obdelix.eksiengelplus.ui.fitContentInsideSystemBars
import com.google.android.material.R as MaterialR
import org.obdelix.eksiengelplus.ops.runtime.R as OpsR

/**
 * The operations screen, opened directly or by the `org.obdelix.eksiengelplus.SHOW_OPERATIONS`
 * action.
 */
@AndroidEntryPoint
class OperationsActivity : Hilt_OperationsActivity() {

    /**
     * Set by Hilt when super.onCreate runs, so they are ready before any collector or action below
     * uses them.
     */
    @Inject lateinit var db: EksiDatabase
    @Inject lateinit var commands: OperationCommandBus
    @Inject lateinit var waits: OperationWaits
    @Inject lateinit var collecting: OperationCollecting
    @Inject lateinit var reconciler: OperationReconciler
    @Inject lateinit var config: ConfigRepository
    @Inject lateinit var historySync: HistorySync

    /** Pull to refresh: reconciles and syncs the history. */
    lateinit var refresh: SwipeRefreshLayout

    /** Targets found so far by each collecting operation, by operation id. */
    var foundSoFar: Map<String, Int> = emptyMap()

    /** Remaining wait in milliseconds of each waiting operation, by operation id. */
    var waiting: Map<String, Long> = emptyMap()

    /** The found/wait line of each running row, by operation id. */
    private val runningLines = mutableMapOf<String, TextView>()
    /**
     * Kept between renders: renderRunning sets the live count and renderQueued the queued count,
     * and showSummary combines the latest of both.
     */
    private var liveCount = 0
    private var queuedCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_operations)
        fitContentInsideSystemBars(this)
        refresh = findViewById(R.id.opsRefresh)
        // Each pull launches a reconcile and history sync in the activity's lifecycleScope.
        refresh.setOnRefreshListener { lifecycleScope.launch { reconcileAndSync() } }
        // The launchers receive the activity's lifecycleScope to launch in.
        lifecycleScope.launch { OnCreateLaunchers(this@OperationsActivity).launchAll(lifecycleScope) }
    }

    /**
     * Shows the running and paused operations from their checkpoints, and the interrupted ones
     * with a way to clear them all.
     */
    fun renderRunning(checkpoints: List<OperationCheckpointEntity>) {
        // States are stored as enum names, so they are compared as strings. Completed and stopped
        // runs are left out of this section.
        val shown = checkpoints.filter {
            it.state != OperationState.COMPLETED.name && it.state != OperationState.STOPPED.name
        }
        val pending = shown.filter { it.state == OperationState.INTERRUPTED.name }
        // Live means any state in OperationWorker.LIVE; this count feeds the summary line.
        liveCount = shown.count { it.state in OperationWorker.LIVE }
        val section = findViewById<LinearLayout>(R.id.opsRunning)
        // The section is rebuilt on every call, so the old found/wait lines go with their views
        // and are refilled below.
        section.removeAllViews()
        runningLines.clear()
        // All interrupted runs share one extra top row whose button clears them together. Each
        // also keeps its own row.
        if (pending.isNotEmpty()) {
            addRow(section, getString(R.string.ops_pending, pending.size), emptyList(),
                R.string.ops_clear_pending to { RemovePendingCheckpoints(pending, this).run() })
        }
        shown.forEach { cp ->
            val request = decode(cp.requestJson)
            // A state string that matches no enum value gives null. Null falls to the stop-only
            // actions and shows the running text.
            val state = OperationState.entries.firstOrNull { it.name == cp.state }
            val actions = when (state) {
                // Retry and resume re-enqueue the checkpoint's own operation id. Retry for
                // finished runs, further down, starts a new id instead.
                OperationState.INTERRUPTED -> listOf(
                    R.string.ops_retry to suspend {
                        OperationWorker.enqueueExisting(WorkManager.getInstance(this), cp.operationId)
                        showMessage(UiMessage(getString(R.string.ops_retry_queued)))
                    },
                    R.string.ops_remove to suspend { RemoveCheckpoint(this, cp).run() },
                )
                OperationState.PAUSED, OperationState.PAUSED_AUTH, OperationState.PAUSED_BUDGET,
                OperationState.PAUSED_NETWORK -> listOf(
                    R.string.ops_resume to suspend {
                        OperationWorker.enqueueExisting(WorkManager.getInstance(this), cp.operationId)
                    },
                    R.string.ops_stop to suspend { StopRunningOperation(this, cp).run() },
                )
                // A running operation is paused by posting a command for its id, not through
                // WorkManager.
                OperationState.RUNNING -> listOf(
                    R.string.ops_pause to suspend { commands.post(cp.operationId, OperationCommand.PAUSE) },
                    R.string.ops_stop to suspend { StopRunningOperation(this, cp).run() },
                )
                else -> listOf(R.string.ops_stop to suspend { StopRunningOperation(this, cp).run() })
            }
            // Rows show the request's text, or the unknown-source text when its JSON fails to
            // decode, then the state and progress lines. withSource adds the open-source button
            // after the actions.
            val card = addRow(section, textOf(request),
                listOf(stateText(state), getString(R.string.ops_progress, cp.processed, cp.total, cp.successful)),
                *withSource(request, actions))
            // The found/wait line goes under the title, state and progress lines.
            runningLines[cp.operationId] = hint(card, "", index = 3).also { it.isVisible = false }
        }
        findViewById<View>(R.id.opsRunningEmpty).isVisible = shown.isEmpty()
        // Fills the new found/wait lines right away from the last known counts and waits, rather
        // than leaving them hidden until the next update.
        retimeRunning()
        showSummary()
    }

    /** Shows the tasks waiting behind the live run, each removable. */
    fun renderQueued(tasks: List<QueuedTaskEntity>) {
        // Updated before the summary is redrawn so the busy text counts these tasks.
        queuedCount = tasks.size
        val section = findViewById<LinearLayout>(R.id.opsQueued)
        section.removeAllViews()
        tasks.forEach { task ->
            val request = decode(task.payloadJson)
            addRow(section, textOf(request), emptyList(),
                *withSource(request, listOf(R.string.ops_remove to { RemoveQueuedTask(this, task).run() })))
        }
        findViewById<View>(R.id.opsQueuedEmpty).isVisible = tasks.isEmpty()
        showSummary()
    }

    /** Shows the finished runs, each of which can be started again. */
    fun renderFinished(operations: List<CompletedOperationEntity>) {
        val section = findViewById<LinearLayout>(R.id.opsFinished)
        section.removeAllViews()
        operations.forEach { op ->
            val request = decode(op.requestJson)
            // The total is the larger of processed and all outcomes, so it is never below what was
            // counted. For example, processed 10 with 7 successful and 5 failed gives 12.
            val total = maxOf(op.processed, op.successful + op.failed)
            addRow(section, textOf(request),
                listOf(getString(R.string.ops_progress, op.processed, total, op.successful)),
                *withSource(request, listOf(R.string.ops_retry to { retry(request) })))
        }
        findViewById<View>(R.id.opsFinishedEmpty).isVisible = operations.isEmpty()
    }

    /** Shows the operations running on paired devices. */
    fun renderRemote(tasks: List<RemoteTaskEntity>) {
        val section = findViewById<LinearLayout>(R.id.opsRemote)
        section.removeAllViews()
        tasks.forEach { task ->
            val status = getString(
                when {
                    task.cancelRequested -> R.string.ops_remote_cancel_requested
                    task.status == "QUEUED" -> R.string.ops_remote_queued
                    else -> R.string.ops_remote_running
                },
            )
            val actions = buildList<Pair<Int, suspend () -> Unit>> {
                // After a cancel request the row gets no buttons. Otherwise cancel is always
                // offered, and take-over only while the task is still queued.
                if (task.cancelRequested) return@buildList
                add(R.string.ops_remote_cancel to { CancelRemoteTask(this@OperationsActivity, task).run() })
                if (task.status == "QUEUED") add(R.string.ops_remote_take_over to { takeOver(task) })
            }
            addRow(section, task.description,
                listOf("${task.ownerLabel} · $status · ${task.performed} / ${task.planned}"), *actions.toTypedArray())
        }
        findViewById<View>(R.id.opsRemoteHeader).isVisible = tasks.isNotEmpty()
    }

    /** Redraws the running rows' found counts and waits from [foundSoFar] and [waiting]. */
    fun retimeRunning() {
        // Only rows built by the last renderRunning have lines, so ids in the maps without a row
        // are ignored.
        runningLines.forEach { (id, line) ->
            val waitMs = waiting[id]
            val found = foundSoFar[id]
            line.text = when {
                // A wait takes precedence over the found count and is rounded up to whole seconds.
                // For example, 1001 ms shows 2, 1000 shows 1, and 1 shows 1.
                waitMs != null -> getString(R.string.ops_rate_wait, ((waitMs + 999) / 1000).toInt())
                found != null -> getString(R.string.ops_collecting, found)
                else -> ""
            }
            // The line is hidden when an operation has neither a wait nor a found count.
            line.isVisible = waitMs != null || found != null
        }
    }

    private fun showSummary() {
        findViewById<TextView>(R.id.opsSummary).text =
            if (liveCount + queuedCount == 0) getString(R.string.ops_summary_idle)
            else getString(R.string.ops_summary_busy, liveCount, queuedCount)
    }

    /** Starts [request] again under a new operation id. */
    private suspend fun retry(request: OperationRequest?) {
        // A request whose JSON failed to decode cannot be restarted, so its retry click does
        // nothing.
        if (request == null) return
        // The start result is not checked, so the queued message is shown either way.
        OperationWorker.start(WorkManager.getInstance(this), db, request)
        showMessage(UiMessage(getString(R.string.ops_retry_queued)))
    }

    /** [actions], then opening the source of [request] when the row has one. */
    private fun withSource(request: OperationRequest?, actions: List<Pair<Int, suspend () -> Unit>>) =
        (if (request == null) actions else actions + (R.string.ops_open_source to suspend { openSource(request) }))
            .toTypedArray()

    /**
     * Opens the page an operation came from in the browser: the user's profile for a single user
     * and for followers or followees, the title for a title; other sources have no page.
     */
    private fun openSource(request: OperationRequest) {
        val path = when (request.source) {
            // Person-based sources need the author nick, slugged under biri/. A title needs both
            // its slug and its id, joined as slug--id; a missing value gives the unavailable
            // message.
            BanSource.SINGLE, BanSource.FOLLOW, BanSource.FOLLOWEES -> request.authorNick?.let { "biri/${it.toEksiSlug()}" }
            BanSource.TITLE -> request.titleId?.let { id -> request.titleSlug?.let { "$it--$id" } }
            else -> null
        } ?: return showMessage(UiMessage(getString(R.string.ops_open_unavailable)))
        // addPathSegments splits the path at each slash when appending it to the base url. The
        // intent names BrowserActivity explicitly, so the page opens in that activity.
        val url = BaseUrlHolder().url.newBuilder().addPathSegments(path).build().toString()
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url), this, BrowserActivity::class.java))
    }

    /** Moves a task queued on another device to this one, or tells why it stays there. */
    private suspend fun takeOver(task: RemoteTaskEntity) {
        // An exception becomes null. True means the task moved here, false means it stays on the
        // other device, and null means the call failed.
        val moved = runCatching { historySync.takeOver(task.taskId) }.getOrNull()
        showMessage(UiMessage(getString(when (moved) {
            true -> R.string.ops_remote_taken_over
            false -> R.string.ops_remote_busy
            null -> R.string.ops_remote_failed
        })))
    }

    /**
     * IDLE shows the queued text. RUNNING, a null state and every state not listed show the
     * running text.
     */
    private fun stateText(state: OperationState?): String = getString(
        when (state) {
            OperationState.PAUSING -> R.string.state_pausing
            OperationState.PAUSED -> R.string.state_paused
            OperationState.PAUSED_AUTH -> R.string.state_paused_auth
            OperationState.PAUSED_BUDGET -> R.string.state_paused_budget
            OperationState.PAUSED_NETWORK -> R.string.state_paused_network
            OperationState.STOPPING -> R.string.state_stopping
            OperationState.INTERRUPTED -> R.string.state_interrupted
            OperationState.IDLE -> R.string.ops_remote_queued
            else -> R.string.state_running
        },
    )

    /**
     * Unreadable JSON gives null instead of throwing, so one broken row does not stop the section
     * from drawing.
     */
    private fun decode(json: String): OperationRequest? =
        runCatching { HistoryJson.decodeFromString(OperationRequest.serializer(), json) }.getOrNull()

    private fun textOf(request: OperationRequest?): String =
        request?.describe(this) ?: getString(OpsR.string.src_unknown)

    /** Adds a card to [section]: [title], a hint line per [lines], then a button per action. */
    private fun addRow(
        section: LinearLayout,
        title: String,
        lines: List<String>,
        vararg actions: Pair<Int, suspend () -> Unit>,
    ): LinearLayout {
        // The card, its title and its hint lines take the app's styles as default style resources.
        val card = LinearLayout(this, null, 0, R.style.EksiEngel_Card)
        card.orientation = LinearLayout.VERTICAL
        card.addView(TextView(this, null, 0, R.style.EksiEngel_CardTitle).also { it.text = title })
        lines.forEach { hint(card, it) }
        if (actions.isNotEmpty()) {
            val bar = LinearLayout(this)
            actions.forEach { (label, action) ->
                val button = MaterialButton(this, null, MaterialR.attr.materialButtonOutlinedStyle)
                button.setText(label)
                button.isAllCaps = false
                // Each click launches its action in lifecycleScope, so suspend actions can run and
                // are cancelled with the activity.
                button.setOnClickListener { lifecycleScope.launch { action() } }
                bar.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).also { it.marginEnd = dp(8) })
            }
            card.addView(bar)
        }
        section.addView(card, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT).also { it.bottomMargin = dp(8) })
        // The card is returned so callers can insert more lines, as renderRunning does with its
        // found/wait line.
        return card
    }

    /**
     * The default index -1 appends at the end; any other index inserts before the child at that
     * position.
     */
    private fun hint(card: LinearLayout, text: String, index: Int = -1): TextView =
        TextView(this, null, 0, R.style.EksiEngel_CardHint).also { it.text = text; card.addView(it, index) }

    /**
     * Converts dp to pixels, truncating: 8 at density 2.75 gives 22.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
