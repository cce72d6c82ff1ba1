/*
 * Applies each emitted config to the settings screen, then queues an immediate history sync or
 * drops pending sync work.
 */
package org.obdelix.eksiengelplus.feature.settings

import androidx.work.WorkManager
import kotlinx.coroutines.flow.FlowCollector
import org.obdelix.eksiengelplus.datastore.EksiConfig
import org.obdelix.eksiengelplus.ops.runtime.HistorySyncWorker

@PublishedApi
internal class OnCreateConfigCollector(private val activity: SettingsActivity) :
    FlowCollector<EksiConfig> {
    override suspend fun emit(value: EksiConfig) {
        with(activity) {
            // The filling flag stays true only while the switches and rules are filled from value,
            // and is cleared before any sync work starts.
            filling = true
            switches.forEach { (switch, binding) ->
                switch.isChecked = binding.read(value)
            }
            renderRules(value)
            filling = false
            // The flag is checked on every emission, so each new config either queues another
            // immediate sync or drops pending work again.
            if (value.syncHistory) {
                HistorySyncWorker.syncNow(WorkManager.getInstance(applicationContext))
            } else {
                historySync.dropPending()
            }
            refreshHistoryStatus()
        }
    }
}
