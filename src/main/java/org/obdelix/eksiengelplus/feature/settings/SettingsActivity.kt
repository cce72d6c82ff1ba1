/*
 * Settings screen: the switches bound to EksiConfig, the date-filter rules, the history sync
 * section (status, pairing, devices, account), storage maintenance and about. Its pieces are
 * CollectConfig with OnCreateConfigCollector, RunConfigUpdate, RunDeviceRemoval, RunHistoryDelete,
 * RunPairClaim and RunPairWatch.
 */
package org.obdelix.eksiengelplus.feature.settings

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast
import androidx.annotation.StringRes
import com.google.android.material.switchmaterial.SwitchMaterial
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.obdelix.eksiengelplus.datastore.ConfigRepository
import org.obdelix.eksiengelplus.datastore.EksiConfig
import org.obdelix.eksiengelplus.ops.runtime.HistorySync
import org.obdelix.eksiengelplus.ui.fitContentInsideSystemBars

/**
 * The settings screen. Its members are public because the inline pieces beside it read them.
 */
@AndroidEntryPoint
class SettingsActivity : Hilt_SettingsActivity() {

    @Inject lateinit var configRepository: ConfigRepository
    @Inject lateinit var maintenance: Maintenance
    @Inject lateinit var historySync: HistorySync

    /** True while the screen is being filled from a config, so that filling it writes nothing. */
    var binding = false

    /** Each switch of the screen with the config field it shows. */
    lateinit var switches: List<Pair<SwitchMaterial, SwitchBinding>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        fitContentInsideSystemBars(this)
    }

    /** Shows the date-filter rules of [config]. */
    fun renderRules(config: EksiConfig): Unit =
        TODO("Settings, help and release notes: SettingsActivity and its screens")

    /** Shows the history sync status of this device. */
    suspend fun refreshHistoryStatus(): Unit =
        TODO("Settings, help and release notes: SettingsActivity and its screens")

    /** Shows the devices linked to the history account. */
    suspend fun renderDevices(): Unit =
        TODO("Settings, help and release notes: SettingsActivity and its screens")

    /** Waits until the claimed pairing is approved or denied on the other device, then says so. */
    suspend fun waitForApproval(): Unit =
        TODO("Settings, help and release notes: SettingsActivity and its screens")

    /** Shows the pair requests from other devices in [requests], each to approve or deny. */
    suspend fun watchPairRequests(requests: LinearLayout): Unit =
        TODO("Settings, help and release notes: SettingsActivity and its screens")

    fun toast(@StringRes resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }
}
