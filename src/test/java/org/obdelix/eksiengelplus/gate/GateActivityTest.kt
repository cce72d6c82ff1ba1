/*
 * The app's Hilt graph at work: the Application gets its HiltWorkerFactory, and GateActivity gets
 * its UpdateGate and shows the optional "update available" screen.
 */
package org.obdelix.eksiengelplus.gate

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.obdelix.eksiengelplus.EksiEngelPlusApp
import org.obdelix.eksiengelplus.R
import org.robolectric.RobolectricTestRunner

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
}
