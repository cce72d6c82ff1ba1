/*
 * View model of the lists screen, over the database's relation lists and the app config.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.datastore.ConfigRepository

/**
 * State and actions of [ListsActivity].
 */
@HiltViewModel
class ListsViewModel @Inject constructor(
    application: Application,
    private val database: EksiDatabase,
    private val repository: ConfigRepository,
) : AndroidViewModel(application)
