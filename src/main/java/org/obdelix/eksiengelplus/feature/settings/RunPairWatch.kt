/*
 * Hands the given layout unchanged to watchPairRequests and suspends until that call returns.
 */
package org.obdelix.eksiengelplus.feature.settings

import android.widget.LinearLayout

internal suspend inline fun SettingsActivity.runPairWatch(requests: LinearLayout) {
    watchPairRequests(requests)
}
