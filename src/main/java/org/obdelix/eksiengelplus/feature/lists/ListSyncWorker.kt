/*
 * Background worker that syncs one of the user's relation lists from the site into the database
 * with ListSyncer, reporting its progress as it goes.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * Runs [ListSyncer] over [source] and [store] for the list its input names.
 */
@HiltWorker
internal class ListSyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val source: RelationSource,
    private val store: ListSyncStore,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result =
        TODO("Lists and the author list: ListsActivity, list sync, bulk actions, AuthorListActivity")
}
