/*
 * The app's Hilt graph at work: the Application gets its HiltWorkerFactory, and GateActivity gets
 * its UpdateGate and shows the optional "update available" screen. A state that a verified required
 * policy leaves makes the browser open the required gate, which no check here lifts and whose Close
 * leaves the app.
 */
package org.obdelix.eksiengelplus.gate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.obdelix.eksiengelplus.EksiEngelPlusApp
import org.obdelix.eksiengelplus.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GateActivityTest {

    @Test
    fun optionalGateOffersTheUpdateWithLater() {
        val app = ApplicationProvider.getApplicationContext<EksiEngelPlusApp>()
        assertNotNull(app.workerFactory)
        ActivityScenario.launch<GateActivity>(GateActivity.intent(app, optional = true)).use { scenario ->
            scenario.onActivity { activity ->
                assertNotNull(activity.gate)
                assertEquals(app.getString(R.string.gate_available_title), activity.findViewById<TextView>(R.id.gateTitle).text)
                assertEquals(app.getString(R.string.gate_available_text), activity.findViewById<TextView>(R.id.gateMessage).text)
                assertEquals(app.getString(R.string.gate_later), activity.findViewById<Button>(R.id.gateClose).text)
                assertEquals(View.GONE, activity.findViewById<Button>(R.id.gateCheck).visibility)
            }
        }
    }

    @Test
    fun requiredStateOpensTheGateWhichStaysAndCloses() {
        val app = ApplicationProvider.getApplicationContext<EksiEngelPlusApp>()
        // The clock is read once. Both the policy and the accepted state use it, and the `attempt`
        // check near the end compares against it.
        val now = System.currentTimeMillis()
        // The "github" channel has minVersionCode 700, and the state is accepted below for version
        // 606. Since 606 < 700, the stored state is the required case this test expects to block.
        val policy = AppPolicy(now, null, UpdateGate.APP_ID, mapOf("github" to ChannelPolicy(minVersionCode = 700)))
        val prefs = app.getSharedPreferences("update_gate", Context.MODE_PRIVATE)
        // `commit()` writes synchronously, so the encoded state is in the "update_gate"
        // preferences before any activity starts and reads them.
        prefs.edit().putString("state", Gate.accept(GateState(), policy, "github", 606, now).encode()).commit()
        // The app's own launch intent goes through the manifest's entry activity. The test proves
        // that activity redirects to the gate, rather than starting GateActivity directly.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        lateinit var gateIntent: Intent
        // Started intents of the launched activity are drained until one targets GateActivity. If
        // none does, the sequence ends and `first` throws, which fails the test.
        ActivityScenario.launch<Activity>(launch).use { scenario ->
            scenario.onActivity { a ->
                gateIntent = generateSequence { shadowOf(a).nextStartedActivity }
                    .first { it.component?.className == GateActivity::class.java.name }
            }
        }
        prefs.edit().putLong("attempt", now - 1).commit() // not due: only a forced refresh tries again
        // The captured intent is replayed, so the gate sees exactly the extras the entry activity
        // gave it.
        ActivityScenario.launch<GateActivity>(gateIntent).use { scenario ->
            scenario.onActivity { a ->
                assertEquals(app.getString(R.string.gate_required_title), a.findViewById<TextView>(R.id.gateTitle).text)
                // Only the required variant shows the check button; the optional screen hides it.
                assertEquals(View.VISIBLE, a.findViewById<Button>(R.id.gateCheck).visibility)
                a.findViewById<Button>(R.id.gateCheck).performClick()
                val status = a.findViewById<TextView>(R.id.gateStatus)
                // The test polls for up to ten seconds. Each round idles the main looper so posted
                // UI updates run, then sleeps so background work can progress.
                val end = System.currentTimeMillis() + 10_000
                while (status.text != app.getString(R.string.gate_still_required) && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(10)
                }
                assertEquals(app.getString(R.string.gate_still_required), status.text)
                // The attempt time moved to at least `now` even though the gate stayed. So the
                // click recorded a forced attempt that would not have been due on its own.
                assertTrue(prefs.getLong("attempt", 0) >= now)
                // The refreshed check still blocks and the activity is still open. Only the Close
                // click below finishes it.
                assertTrue(a.gate.decision().blocks)
                assertFalse(a.isFinishing)
                a.findViewById<Button>(R.id.gateClose).performClick()
                assertTrue(a.isFinishing)
            }
        }
    }
}
