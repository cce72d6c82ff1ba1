/*
 * Release-notes screen: this version's notes, shown once per version at start (showIfNew) and
 * from the settings. Dismissing it records the version in Identity.lastNotesVersion.
 */
package org.obdelix.eksiengelplus.feature.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.obdelix.eksiengelplus.BuildConfig
import org.obdelix.eksiengelplus.datastore.IdentityRepository
import org.obdelix.eksiengelplus.datastore.Stores
import org.obdelix.eksiengelplus.ui.fitContentInsideSystemBars

/**
 * The release notes of [BuildConfig.VERSION_NAME]; the identity store comes from [Stores], so
 * the screen needs no injection.
 */
class ReleaseNotesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_release_notes)
        fitContentInsideSystemBars(this)
        findViewById<TextView>(R.id.notesVersion).text = getString(R.string.notes_version, BuildConfig.VERSION_NAME)
        findViewById<TextView>(R.id.notesDismiss).setOnClickListener {
            lifecycleScope.launch {
                Stores.identityRepository(this@ReleaseNotesActivity)
                    .update { it.copy(lastNotesVersion = BuildConfig.VERSION_NAME) }
                finish()
            }
        }
    }

    companion object {
        /** Opens the notes from [activity] unless this version's notes were dismissed already. */
        fun showIfNew(activity: Activity, identityRepository: IdentityRepository) {
            if (identityRepository.identity.value.lastNotesVersion != BuildConfig.VERSION_NAME) {
                activity.startActivity(Intent(activity, ReleaseNotesActivity::class.java))
            }
        }
    }
}
