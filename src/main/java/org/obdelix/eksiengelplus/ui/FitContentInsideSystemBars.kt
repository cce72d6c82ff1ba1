/*
 * Keeps a screen's content clear of the status and navigation bars by padding the activity's
 * content view with the system-bar insets each time they are applied.
 */
package org.obdelix.eksiengelplus.ui

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Pads `android.R.id.content` by the current system-bar insets. The insets are consumed there, so
 * no view inside the content pads for them a second time.
 */
fun fitContentInsideSystemBars(activity: Activity) {
    ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById<View>(android.R.id.content)) { view, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        WindowInsetsCompat.CONSUMED
    }
}
