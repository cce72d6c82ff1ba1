/*
 * Delivers due telemetry_outbox rows to the report endpoint as a WorkManager job and removes what
 * was delivered.
 */
package org.obdelix.eksiengelplus.ops.runtime

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import okhttp3.OkHttpClient
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.datastore.ConfigRepository

class TelemetryWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val db: EksiDatabase,
    private val configRepository: ConfigRepository,
    private val http: OkHttpClient,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result =
        TODO("History sync and telemetry: HistorySync, the history backend stand-in, TelemetryWorker")
}
