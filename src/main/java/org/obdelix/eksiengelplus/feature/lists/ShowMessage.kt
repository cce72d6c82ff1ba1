/*
 * Displays a UiMessage as a snackbar on the activity's content view, optionally with an action
 * that opens the operations screen.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a [UiMessage] as a [Snackbar] anchored to the activity content view.
 * Optionally with a "show operations" action.
 */
internal fun Activity.showMessage(message: UiMessage) {
    // Messages offering the operations action stay up longer, leaving time to tap it.
    val snackbar = Snackbar.make(
        findViewById<View>(android.R.id.content),
        message.text,
        if (message.showOperations) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT,
    )
    if (message.showOperations) {
        // Restricting the intent to this app's package keeps the action from resolving to another
        // app's activity.
        snackbar.setAction(R.string.ops_show) {
            // The operations screen is launched by action name.
            startActivity(
                Intent("org.obdelix.eksiengelplus.SHOW_OPERATIONS")
                    .setPackage(packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            )
        }
    }
    snackbar.show()
}
