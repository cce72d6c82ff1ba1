/*
 * View model of the author list screen, over the stored nick list.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import org.obdelix.eksiengelplus.database.EksiDatabase

/**
 * State and actions of [AuthorListActivity].
 */
@HiltViewModel
class AuthorListViewModel @Inject constructor(
    application: Application,
    private val repository: AuthorListRepository,
    private val database: EksiDatabase,
) : AndroidViewModel(application)
