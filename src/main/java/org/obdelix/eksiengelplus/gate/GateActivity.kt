/*
 * Screen that shows the gate's current decision and lets the user update, re-check or leave. In
 * required mode it closes itself once the decision no longer blocks. Leaving exits the whole task,
 * so the app cannot be used past it. In optional mode it only offers an update: re-check is hidden
 * and leaving just closes the screen. onResume re-renders, so returning from an install or
 * settings screen re-reads the decision.
 */
package org.obdelix.eksiengelplus.gate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.obdelix.eksiengelplus.R
import org.obdelix.eksiengelplus.ui.fitContentInsideSystemBars

@AndroidEntryPoint
class GateActivity : Hilt_GateActivity() {

    @Inject lateinit var gate: UpdateGate

    /**
     * Read from the launching intent on each access. A missing extra means required mode.
     */
    private val optional: Boolean
        get() = intent.getBooleanExtra(EXTRA_OPTIONAL, false)

    private lateinit var status: TextView
    /**
     * The running download, kept so repeated taps do not start a second one.
     */
    private var updating: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gate)
        fitContentInsideSystemBars(this)

        status = findViewById(R.id.gateStatus)
        findViewById<Button>(R.id.gateUpdate).setOnClickListener { update() }
        findViewById<Button>(R.id.gateCheck).apply {
            visibility = if (optional) View.GONE else View.VISIBLE
            setOnClickListener { checkAgain() }
        }
        findViewById<Button>(R.id.gateClose).apply {
            setText(if (optional) R.string.gate_later else R.string.gate_close)
            setOnClickListener { leave() }
        }
        // Back goes through leave so that in required mode it cannot reveal the screen underneath.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = leave()
        })
    }

    override fun onResume() {
        super.onResume()
        render()
    }

    private fun render() {
        val decision = gate.decision()
        // In optional mode the screen stays even when nothing blocks, showing the update-available
        // text.
        if (!optional && !decision.blocks) {
            finish()
            return
        }
        // The else branch covers both UpdateAvailable and Allow.
        val (title, text) = when (decision) {
            is GateDecision.Revoked ->
                R.string.gate_revoked_title to R.string.gate_revoked_text
            is GateDecision.UpdateRequired ->
                R.string.gate_required_title to R.string.gate_required_text
            else ->
                R.string.gate_available_title to R.string.gate_available_text
        }
        findViewById<TextView>(R.id.gateTitle).setText(title)
        // An operator message from the policy takes precedence over the built-in text.
        findViewById<TextView>(R.id.gateMessage).text = gate.message() ?: getString(text)
    }

    private fun update() {
        if (updating?.isActive == true) return
        updating = lifecycleScope.launch {
            // Progress text from the updater is shown in the status line.
            Updater.start(this@GateActivity, gate) { showStatus(it) }
        }
    }

    private fun checkAgain() {
        showStatus(getString(R.string.gate_checking))
        lifecycleScope.launch {
            // A forced refresh, so the user's tap is not answered from a cached result.
            gate.refresh(force = true)
            if (gate.decision().blocks) {
                showStatus(getString(R.string.gate_still_required))
                render()
            } else {
                finish()
            }
        }
    }

    private fun showStatus(text: String) {
        status.text = text
        status.visibility = View.VISIBLE
    }

    private fun leave() {
        // finishAffinity closes every activity of this task below the gate, not just this screen.
        if (optional) finish() else finishAffinity()
    }

    companion object {
        private const val EXTRA_OPTIONAL = "optional"

        fun intent(context: Context, optional: Boolean = false): Intent =
            Intent(context, GateActivity::class.java)
                .putExtra(EXTRA_OPTIONAL, optional)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
}
