/*
 * Screen where the user edits, imports and runs a list of author nicks.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import org.obdelix.eksiengelplus.ui.fitContentInsideSystemBars

/**
 * The author list screen, driven by [AuthorListViewModel].
 */
@AndroidEntryPoint
class AuthorListActivity : Hilt_AuthorListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_author_list)
        fitContentInsideSystemBars(this)
    }
}
