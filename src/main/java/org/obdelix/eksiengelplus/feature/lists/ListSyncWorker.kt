/*
 * Background worker that syncs one of the user's relation lists from the site into the database
 * with ListSyncer, reporting its progress as it goes. Its companion starts and stops the sync of a
 * list (one unique work per list) and reads that work's state as SyncStatus.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.obdelix.eksiengelplus.model.ListType

/**
 * Runs [ListSyncer] over [source] and [store] for the list its input names. A stop lets the page
 * in flight finish, so the syncer can save where the next run resumes.
 */
@HiltWorker
internal class ListSyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val source: RelationSource,
    private val store: ListSyncStore,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val listType = inputData.getString(KEY_LIST)
            ?.let { name -> ListType.entries.firstOrNull { it.name == name } }
            ?: return Result.failure()
        // Cancelling the work cancels this coroutine; the syncer must still record the partial run.
        val outcome = withContext(NonCancellable) {
            ListSyncer(source, store).sync(
                listType,
                onProgress = { setProgress(Data.Builder().putInt(KEY_PAGE, it.page).putInt(KEY_SEEN, it.seen).build()) },
                shouldStop = { isStopped },
            )
        }
        return when (outcome) {
            is SyncOutcome.Completed, is SyncOutcome.Stopped -> Result.success()
            is SyncOutcome.Failed -> Result.failure(Data.Builder().putString(KEY_ERROR, outcome.cause.message).build())
            SyncOutcome.SessionLost -> Result.failure()
        }
    }

    companion object {
        private const val KEY_LIST = "listType"
        private const val KEY_PAGE = "page"
        private const val KEY_SEEN = "seen"
        private const val KEY_ERROR = "error"

        fun workName(listType: ListType) = "eksiengel-listsync-${listType.name}"

        /** Starts syncing [listType] unless its sync is already queued or running. */
        fun start(wm: WorkManager, listType: ListType) {
            wm.enqueueUniqueWork(
                workName(listType),
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(ListSyncWorker::class.java)
                    .setInputData(Data.Builder().putString(KEY_LIST, listType.name).build())
                    .build(),
            )
        }

        fun stop(wm: WorkManager, listType: ListType) {
            wm.cancelUniqueWork(workName(listType))
        }

        /** The sync state that [info], the list's latest work, shows. */
        fun statusOf(info: WorkInfo?): SyncStatus = when (info?.state) {
            WorkInfo.State.ENQUEUED, WorkInfo.State.BLOCKED -> SyncStatus.Queued
            WorkInfo.State.RUNNING -> SyncStatus.Running(
                info.progress.takeIf { it.keyValueMap.containsKey(KEY_PAGE) }
                    ?.let { SyncProgress(it.getInt(KEY_PAGE, 0), it.getInt(KEY_SEEN, 0)) },
            )
            else -> SyncStatus.Idle
        }

        /** Whether [info] is a failed sync, and its error text ("" when none). */
        fun errorOf(info: WorkInfo?): String? =
            if (info?.state == WorkInfo.State.FAILED) info.outputData.getString(KEY_ERROR).orEmpty() else null
    }
}
