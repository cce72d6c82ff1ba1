/*
 * Runs HistorySync.syncOnce as a WorkManager job, either on a 15-minute period or on demand. Both
 * paths require a connected network. They use separate unique-work names, so a one-shot request
 * neither replaces nor resets the periodic schedule.
 */
package org.obdelix.eksiengelplus.ops.runtime

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class HistorySyncWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val sync: HistorySync,
) : CoroutineWorker(appContext, params) {

    /**
     * Success is reported whenever syncOnce returns normally; this method never returns a retry or
     * failure result itself.
     */
    override suspend fun doWork(): Result {
        sync.syncOnce()
        return Result.success()
    }

    companion object {
        private const val PERIODIC = "eksiengel-history-sync"
        private const val NOW = "eksiengel-history-sync-now"
        private val network = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        /** Enqueues the 15-minute periodic sync; an already scheduled one is kept. */
        fun schedulePeriodic(wm: WorkManager) {
            // With KEEP, calling this again, for example on every app start, leaves the existing
            // period running instead of restarting its timer.
            wm.enqueueUniquePeriodicWork(
                PERIODIC,
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(HistorySyncWorker::class.java, 15, TimeUnit.MINUTES)
                    .setConstraints(network)
                    .build(),
            )
        }

        /** Emits each time the one-shot sync has ended. */
        fun ends(wm: WorkManager): Flow<Boolean> =
            wm.getWorkInfosForUniqueWorkFlow(NOW).map { infos -> infos.any { it.state.isFinished } }
                .distinctUntilChanged().filter { it }

        /** Enqueues a one-shot sync unless one is already pending. */
        fun syncNow(wm: WorkManager) {
            // With KEEP, a request made while an earlier one-shot is still enqueued or running is
            // dropped rather than queued behind it.
            wm.enqueueUniqueWork(
                NOW,
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(HistorySyncWorker::class.java)
                    .setConstraints(network)
                    .build(),
            )
        }
    }
}
