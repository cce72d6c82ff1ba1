/*
 * Deletes the history sync account, shows a success or failure toast, then refreshes the history
 * status.
 */
package org.obdelix.eksiengelplus.feature.settings

internal suspend inline fun SettingsActivity.runHistoryDelete() {
    val success = runCatching { historySync.deleteAccount() }.isSuccess
    toast(if (success) R.string.settings_history_deleted else R.string.settings_history_failed)
    refreshHistoryStatus()
}
