/*
 * Removes one linked device from history sync, reports the outcome in a toast, then redraws the
 * history status and device list.
 */
package org.obdelix.eksiengelplus.feature.settings

import org.obdelix.eksiengelplus.ops.runtime.HistorySync

internal suspend inline fun SettingsActivity.runDeviceRemoval(device: HistorySync.LinkedDevice) {
    // runCatching turns any thrown error into the failure toast, so both refresh calls still run
    // afterwards.
    val success = runCatching { historySync.removeDevice(device.id, device.isCurrent) }.isSuccess
    toast(
        if (success) R.string.settings_device_removed
        else R.string.settings_history_failed
    )
    refreshHistoryStatus()
    renderDevices()
}
