/*
 * Delivers due telemetry_outbox rows to the report endpoint as a WorkManager job and removes what
 * was delivered. Its companion adds the rows: an operation's report and its error log where an
 * operation ends, and the usage row of an app start.
 */
package org.obdelix.eksiengelplus.ops.runtime

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.obdelix.eksiengelplus.BuildConfig
import org.obdelix.eksiengelplus.database.CompletedOperationEntity
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.database.TelemetryOutboxEntity
import org.obdelix.eksiengelplus.datastore.ConfigRepository
import org.obdelix.eksiengelplus.datastore.EksiConfig
import org.obdelix.eksiengelplus.ops.engine.OperationRequest

/**
 * Posts each due row to [HistorySync.reportUrl] with the API key and removes it once the endpoint
 * took it; a failed post retries later. Rows of a kind whose switch was turned off meanwhile are
 * removed unsent.
 */
class TelemetryWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val db: EksiDatabase,
    private val configRepository: ConfigRepository,
    private val http: OkHttpClient,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val now = System.currentTimeMillis()
        while (true) {
            val rows = db.telemetryOutbox().due(now).ifEmpty { return Result.success() }
            for (row in rows) {
                if (configRepository.config.value.sends(row.kind) && !post(row)) return Result.retry()
                db.telemetryOutbox().remove(row.id)
            }
        }
    }

    private suspend fun post(row: TelemetryOutboxEntity): Boolean = withContext(Dispatchers.IO) {
        val body = buildJsonObject {
            put("kind", row.kind)
            put("payload", HistoryJson.parseToJsonElement(row.payloadJson))
            put("at", row.deliverAt)
        }
        val request = Request.Builder()
            .url(HistorySync.reportUrl())
            .header("X-API-Key", HistorySync.API_KEY)
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        try {
            http.newCall(request).execute().use { it.isSuccessful }
        } catch (e: IOException) {
            false
        }
    }

    companion object {
        private const val WORK = "eksiengel-telemetry"
        private const val OPERATION = "operation"
        private const val USAGE = "usage"
        private const val LOG = "log"

        /** Whether the switch of [kind]'s rows is on. */
        private fun EksiConfig.sends(kind: String) = when (kind) {
            USAGE -> sendData
            LOG -> sendLog
            else -> analysis
        }

        /**
         * While [EksiConfig.analysis] is on, adds the counts of an ended operation (no nicks or
         * ids) and enqueues the delivery.
         */
        suspend fun reportOperation(wm: WorkManager, db: EksiDatabase, config: EksiConfig, row: CompletedOperationEntity) {
            if (!config.analysis) return
            val request = runCatching { HistoryJson.decodeFromString(OperationRequest.serializer(), row.requestJson) }.getOrNull()
            val payload = buildJsonObject {
                put("source", request?.source?.name)
                put("mode", request?.mode?.name)
                put("target", request?.targetType?.name)
                put("stopped", row.stopped)
                put("processed", row.processed)
                put("successful", row.successful)
                put("failed", row.failed)
                put("duration_ms", row.completedAt - row.startedAt)
            }
            add(wm, db, OPERATION, payload)
        }

        /** While [EksiConfig.sendData] is on, adds the anonymous usage row of an app start: the app version. */
        suspend fun reportStart(wm: WorkManager, db: EksiDatabase, config: EksiConfig) {
            if (config.sendData) add(wm, db, USAGE, buildJsonObject { put("version", BuildConfig.VERSION_NAME) })
        }

        /** While [EksiConfig.sendLog] is on, adds the errors an ended operation run logged, if any. */
        suspend fun reportLog(wm: WorkManager, db: EksiDatabase, config: EksiConfig, request: OperationRequest, lines: List<String>) {
            if (!config.sendLog || lines.isEmpty()) return
            add(wm, db, LOG, buildJsonObject {
                put("source", request.source.name)
                put("errors", JsonArray(lines.map(::JsonPrimitive)))
            })
        }

        /** Adds a row of [kind] due now and enqueues the delivery. */
        private suspend fun add(wm: WorkManager, db: EksiDatabase, kind: String, payload: JsonObject) {
            db.telemetryOutbox().add(TelemetryOutboxEntity(kind = kind, payloadJson = payload.toString(), deliverAt = System.currentTimeMillis()))
            wm.enqueueUniqueWork(
                WORK,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequest.Builder(TelemetryWorker::class.java)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build(),
            )
        }
    }
}
