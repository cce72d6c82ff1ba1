/*
 * Screen of the user's relation lists (blocked, muted, followed, blocked titles) with their sync
 * state, the bulk actions on them and the ways to the author list and the operations screen.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import org.obdelix.eksiengelplus.ui.fitContentInsideSystemBars

/**
 * The lists screen, driven by [ListsViewModel].
 */
@AndroidEntryPoint
class ListsActivity : Hilt_ListsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lists)
        fitContentInsideSystemBars(this)
    }
}
