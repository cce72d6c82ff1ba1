/*
 * Claims a pairing code; on failure it shows a toast and stops, otherwise it waits for approval.
 */
package org.obdelix.eksiengelplus.feature.settings

internal suspend inline fun SettingsActivity.runPairClaim(code: String) {
    if (runCatching { historySync.pairClaim(code) }.isFailure) {
        toast(R.string.settings_pair_failed)
        return
    }
    waitForApproval()
}
