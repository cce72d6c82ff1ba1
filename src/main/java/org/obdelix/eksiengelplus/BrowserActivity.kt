/*
 * The launcher screen: the site in a WebView, with the session bar, the resume bar of a paused
 * operation, and the entries to the lists, settings and help screens. The page bridge turns the
 * page's actions into operations, and the update gate is asked at start.
 */
package org.obdelix.eksiengelplus

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.activity.addCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkManager
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.datastore.ConfigRepository
import org.obdelix.eksiengelplus.datastore.IdentityRepository
import org.obdelix.eksiengelplus.feature.lists.ListsActivity
import org.obdelix.eksiengelplus.feature.lists.UiMessage
import org.obdelix.eksiengelplus.feature.lists.showMessage
import org.obdelix.eksiengelplus.feature.settings.HelpActivity
import org.obdelix.eksiengelplus.feature.settings.ReleaseNotesActivity
import org.obdelix.eksiengelplus.feature.settings.SettingsActivity
import org.obdelix.eksiengelplus.gate.GateActivity
import org.obdelix.eksiengelplus.gate.GateDecision
import org.obdelix.eksiengelplus.gate.UpdateGate
import org.obdelix.eksiengelplus.network.di.BaseUrlHolder
import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.obdelix.eksiengelplus.ops.runtime.OperationReconciler
import org.obdelix.eksiengelplus.ops.runtime.OperationWorker
import org.obdelix.eksiengelplus.ops.runtime.PausedOperation
import org.obdelix.eksiengelplus.ops.runtime.TelemetryWorker
import org.obdelix.eksiengelplus.ops.runtime.describe
import org.obdelix.eksiengelplus.ui.fitContentInsideSystemBars
import org.obdelix.eksiengelplus.webview.PageBridge
import org.obdelix.eksiengelplus.webview.SessionMonitor
import org.obdelix.eksiengelplus.webview.SessionState
import org.obdelix.eksiengelplus.webview.SharePayload
import org.obdelix.eksiengelplus.ui.R as UiR

/**
 * The app's main screen, started by the launcher; a VIEW intent's URL opens that page.
 */
@AndroidEntryPoint
class BrowserActivity : Hilt_BrowserActivity() {

    /**
     * Hilt_BrowserActivity injects these fields from a context-available listener that fires
     * inside super.onCreate, so each of them is set before the rest of onCreate reads it.
     */
    @Inject lateinit var sessionMonitor: SessionMonitor
    @Inject lateinit var configRepository: ConfigRepository
    @Inject lateinit var reconciler: OperationReconciler
    @Inject lateinit var db: EksiDatabase
    @Inject lateinit var identityRepository: IdentityRepository
    @Inject lateinit var updateGate: UpdateGate

    /**
     * Assigned in setUpWeb during onCreate; onNewIntent and onSaveInstanceState read it, so they
     * depend on onCreate having run first.
     */
    private lateinit var web: WebView

    /** The saved scroll offset and its page, until the first page has finished. */
    private var pendingScroll: Pair<String?, Int>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        fitContentInsideSystemBars(this)
        findViewById<View>(R.id.listsEntry).setOnClickListener {
            startActivity(Intent(this, ListsActivity::class.java))
        }
        findViewById<View>(R.id.settingsEntry).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        findViewById<View>(R.id.helpEntry).setOnClickListener {
            startActivity(Intent(this, HelpActivity::class.java))
        }
        // The WebView is set up before anything else so that pendingScroll and the restored page
        // are in place before the first load can finish.
        setUpWeb(savedInstanceState)
        watchSession()
        watchPaused()
        // applyGate runs on every creation, recreations included, so a blocking gate reopens its
        // screen; release notes are offered only on a fresh start and only when the gate does not
        // block.
        if (!applyGate() && savedInstanceState == null) ReleaseNotesActivity.showIfNew(this, identityRepository)
        if (savedInstanceState == null) {
            // Skipped on recreation, so a rotation does not report a second start; the config
            // passed is the value current at this moment.
            lifecycleScope.launch { TelemetryWorker.reportStart(WorkManager.getInstance(this@BrowserActivity), db, configRepository.config.value) }
        }
    }

    override fun onStart() {
        super.onStart()
        // The gate is refreshed only when it says it is due, off the main path in a coroutine;
        // only when refresh returns true is the decision applied again, which can open the gate
        // screen or offer the update.
        if (updateGate.due()) lifecycleScope.launch { if (updateGate.refresh()) applyGate() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents that are not VIEW or not http(s) give null and leave the current page as it is.
        viewUrl(intent)?.let { web.loadUrl(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The scroll offset saved here is read back in setUpWeb into pendingScroll.
        BrowserSavedState.write(web, outState, web.scrollY)
    }

    override fun onStop() {
        super.onStop()
        // Flushing on stop writes the WebView's cookies, the site's login among them, to storage
        // while the app is in the background.
        CookieManager.getInstance().flush()
    }

    private fun setUpWeb(saved: Bundle?) {
        web = findViewById(R.id.web)
        val refresh = findViewById<SwipeRefreshLayout>(R.id.webRefresh)
        refresh.setColorSchemeResources(UiR.color.eksi_refresh_spinner)
        // The spinner this starts is stopped in onPageFinished.
        refresh.setOnRefreshListener { web.reload() }
        // JavaScript must be on for the bridge script and the PageBridge interface to run.
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webChromeClient = WebChromeClient()
        web.webViewClient = object : WebViewClient() {
            // This runs after every finished load, not only the first, so each new page gets the
            // bridge script and the style again.
            override fun onPageFinished(view: WebView, url: String?) {
                findViewById<View>(R.id.loadingCover).visibility = View.GONE
                refresh.isRefreshing = false
                view.evaluateJavascript(PageBridge.SCRIPT, null)
                // style returns null when the current config calls for no styling, and then
                // nothing extra is run.
                PageBridge.style(configRepository.config.value)?.let { view.evaluateJavascript(it, null) }
                // Only the first finished page consumes the saved offset, and only when
                // offsetApplies accepts that page's URL against the saved one; it is cleared
                // either way, so later navigations never jump.
                pendingScroll?.let { (savedUrl, y) ->
                    if (BrowserSavedState.offsetApplies(savedUrl, url)) view.scrollTo(0, y)
                }
                pendingScroll = null
                // A failed session check is swallowed so that a page load cannot crash the screen.
                lifecycleScope.launch { runCatching { sessionMonitor.refresh() } }
            }
        }
        // Both callbacks launch on lifecycleScope, which runs on the main thread, so they can
        // touch views whatever thread the bridge calls them from.
        web.addJavascriptInterface(PageBridge(::startRequest, ::share), PageBridge.NAME)
        // Back walks the WebView's history first and closes the screen only at its start.
        onBackPressedDispatcher.addCallback(this) {
            if (web.canGoBack()) web.goBack() else finish()
        }
        if (saved != null) {
            pendingScroll = saved.getString(BrowserSavedState.KEY_URL) to saved.getInt(BrowserSavedState.KEY_SCROLL_Y)
        }
        // The saved bundle, the VIEW URL (or null) and the site's base URL are all passed so that
        // restore can choose which page opens.
        BrowserSavedState.restore(web, saved, viewUrl(intent), BaseUrlHolder().url.toString())
    }

    /**
     * An https data string passes the prefix test; a mailto one gives null.
     */
    private fun viewUrl(intent: Intent?): String? =
        intent?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString?.takeIf { it.startsWith("http") }

    /** The session bar shows the logged-in nick, and Identity keeps the nick and its id. */
    private fun watchSession() {
        lifecycleScope.launch {
            // Collection runs only while the screen is started and restarts from the current state
            // on every start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                sessionMonitor.state.collect { state ->
                    findViewById<TextView>(R.id.sessionBar).text = (state as? SessionState.LoggedIn)?.nick.orEmpty()
                    val nick = when (state) {
                        is SessionState.LoggedIn -> state.nick
                        SessionState.LoggedOut -> ""
                        // An unknown session leaves Identity as it is, so a state not yet checked
                        // does not wipe the stored nick.
                        SessionState.Unknown -> return@collect
                    }
                    val known = identityRepository.identity.value
                    // Skips the lookup when the nick is unchanged and is either empty or already
                    // has an id; a stored nick with id 0 is looked up again on the next emission.
                    if (known.eksiNick == nick && (nick.isEmpty() || known.eksiUserId != 0L)) return@collect
                    // A failed lookup or a profile without an id stores 0, which the check above
                    // retries on the next emission; a logout stores an empty nick with id 0.
                    val id = if (nick.isEmpty()) 0L else runCatching { sessionMonitor.scrape.authorProfile(nick).authorId }.getOrNull() ?: 0L
                    identityRepository.update { it.copy(eksiNick = nick, eksiUserId = id) }
                }
            }
        }
    }

    /** Reconciles the runs once, then shows the resume bar while an operation is paused. */
    private fun watchPaused() {
        val bar = findViewById<View>(R.id.resumeBar)
        lifecycleScope.launch {
            // Reconciliation runs once per creation, before observing; a failure is ignored so the
            // resume bar still works.
            runCatching { reconciler.reconcile() }
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Every change to the checkpoint table asks again for the paused operation, so the
                // bar follows pauses, resumes and finishes.
                db.checkpoints().observeAll().collect {
                    val paused = OperationWorker.pausedOperation(db)
                    bar.visibility = if (paused == null) View.GONE else View.VISIBLE
                    // The button handlers are rebound on each emission so they act on the latest
                    // paused operation.
                    if (paused != null) showPaused(paused)
                }
            }
        }
    }

    private fun showPaused(paused: PausedOperation) {
        val bar = findViewById<View>(R.id.resumeBar)
        findViewById<TextView>(R.id.resumeText).text =
            getString(R.string.resume_paused_operation, paused.request.describe(this))
        findViewById<View>(R.id.resumeResume).setOnClickListener {
            // While the gate blocks, resuming is refused and the bar stays visible.
            if (refused()) return@setOnClickListener
            bar.visibility = View.GONE
            // Resumes the existing operation by its id instead of starting a new one.
            OperationWorker.enqueueExisting(WorkManager.getInstance(this), paused.operationId)
        }
        findViewById<View>(R.id.resumeCancel).setOnClickListener {
            bar.visibility = View.GONE
            lifecycleScope.launch {
                reconciler.stop(paused.operationId)
                // The message appears only after stop has returned.
                showMessage(UiMessage(getString(R.string.resume_cancelled)))
            }
        }
    }

    /** A page action: started, or queued behind a live run, unless the update gate blocks. */
    private fun startRequest(request: OperationRequest) {
        lifecycleScope.launch {
            // The gate is checked inside the coroutine, on the main thread, because the bridge may
            // call this from another thread.
            if (refused()) return@launch
            OperationWorker.start(WorkManager.getInstance(this@BrowserActivity), db, request)
            // showOperations lets the message lead to the operations list.
            showMessage(UiMessage(request.describe(this@BrowserActivity), showOperations = true))
        }
    }

    /**
     * Returns true, after telling the user, when the update gate blocks operations.
     */
    private fun refused(): Boolean {
        if (!updateGate.blocks()) return false
        showMessage(UiMessage(getString(R.string.gate_operation_refused)))
        return true
    }

    private fun share(payload: SharePayload?) {
        lifecycleScope.launch {
            // The && short-circuits, so a null payload or a blank URL never reaches the clipboard;
            // a thrown exception counts as a failed copy.
            val copied = payload != null && payload.url.isNotBlank() && runCatching {
                getSystemService(ClipboardManager::class.java)
                    .setPrimaryClip(ClipData.newPlainText(payload.title, payload.url))
            }.isSuccess
            showMessage(UiMessage(getString(if (copied) R.string.copied else R.string.copy_failed)))
        }
    }

    /**
     * Opens the gate screen in required mode when the gate blocks, or offers an available update;
     * true when it blocks.
     */
    private fun applyGate(): Boolean {
        val decision = updateGate.decision()
        if (decision.blocks) {
            startActivity(GateActivity.intent(this))
            return true
        }
        // Any decision that neither blocks nor offers an update shows nothing.
        if (decision is GateDecision.UpdateAvailable) {
            Snackbar.make(findViewById(android.R.id.content), R.string.gate_update_snackbar, Snackbar.LENGTH_LONG)
                .setAction(R.string.gate_update) { startActivity(GateActivity.intent(this, optional = true)) }
                .show()
        }
        return false
    }
}
