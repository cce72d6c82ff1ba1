/*
 * The launcher screen: the site in a WebView, with the session bar, the resume bar of a paused
 * operation, and the entries to the lists, settings and help screens.
 */
package org.obdelix.eksiengelplus

import android.content.Intent
import android.os.Bundle
import android.view.View
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.datastore.ConfigRepository
import org.obdelix.eksiengelplus.datastore.IdentityRepository
import org.obdelix.eksiengelplus.feature.lists.ListsActivity
import org.obdelix.eksiengelplus.feature.settings.SettingsActivity
import org.obdelix.eksiengelplus.gate.UpdateGate
import org.obdelix.eksiengelplus.ops.runtime.OperationReconciler
import org.obdelix.eksiengelplus.ui.fitContentInsideSystemBars
import org.obdelix.eksiengelplus.webview.SessionMonitor

/**
 * The app's main screen, started by the launcher.
 */
@AndroidEntryPoint
class BrowserActivity : Hilt_BrowserActivity() {

    @Inject lateinit var sessionMonitor: SessionMonitor
    @Inject lateinit var configRepository: ConfigRepository
    @Inject lateinit var reconciler: OperationReconciler
    @Inject lateinit var db: EksiDatabase
    @Inject lateinit var identityRepository: IdentityRepository
    @Inject lateinit var updateGate: UpdateGate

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
    }
}
