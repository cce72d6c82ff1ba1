/*
 * Holds shared helpers for running operations: a lenient JSON instance, the choice of date-filter
 * rules for a request, and the foreground time that a resumed run inherits from its checkpoint.
 * Below them is the worker that runs an operation, with its companion that starts, queues and
 * re-enqueues runs.
 */
package org.obdelix.eksiengelplus.ops.runtime

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.Optional
import java.util.UUID
import kotlinx.serialization.json.Json
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.database.OperationCheckpointEntity
import org.obdelix.eksiengelplus.database.RegistrationDateCacheEntity
import org.obdelix.eksiengelplus.datastore.ConfigRepository
import org.obdelix.eksiengelplus.datastore.EksiConfig
import org.obdelix.eksiengelplus.datastore.IdentityRepository
import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.model.DateFilterRule
import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.obdelix.eksiengelplus.ops.engine.OperationState
import org.obdelix.eksiengelplus.ops.engine.ReadPacer

/**
 * Unknown keys are ignored when decoding with this instance.
 */
private val Json = Json { ignoreUnknownKeys = true }

/**
 * Date-filter rules for an operation. An explicit `dateRule` overrides the rule list;
 * otherwise the list applies whenever the global filter is on and the operation adds a
 * restriction. An empty result means no date gating.
 */
fun activeDateRules(request: OperationRequest, config: EksiConfig): List<DateFilterRule> {
    // A request with a dateRule yields just that one rule, even when the global date filter is
    // off.
    request.dateRule?.let { return listOf(it) }
    return if (config.enableDateFilter && request.addsRestriction) config.dateFilterRules else emptyList()
}

/** Foreground time carried into a resumed run: none after a budget pause, otherwise
 *  the time the checkpoint already used. */
fun budgetCarriedInto(checkpoint: OperationCheckpointEntity?): Long =
    if (checkpoint?.state == "PAUSED_BUDGET") 0L
    else checkpoint?.fgsMillisUsed ?: 0L

/**
 * Runs one operation, named by the `operationId` input, from its checkpoint through the task that
 * OperationTaskFactory picks for its request.
 */
class OperationWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val db: EksiDatabase,
    private val commands: OperationCommandBus,
    private val waits: OperationWaits,
    private val collecting: OperationCollecting,
    private val notifier: OpsNotifier,
    private val taskFactory: OperationTaskFactory,
    private val pacerState: PacerStateStore,
    private val configRepository: ConfigRepository,
    private val identityRepository: IdentityRepository,
    private val scrape: ScrapeClient,
    internal val visibility: AppVisibility,
    private val runGate: Optional<RunGate>,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result =
        TODO("Running operations: OperationWorker, pacing, queue, notifications, reconciler, commands")

    /**
     * The registration day of [targetId] (a nick): from the cache while its row is fresh, else read
     * from the profile, after a permit from [reads] when given, and cached. Null when unknown.
     */
    internal suspend fun registrationDay(targetId: String, reads: ReadPacer?): Long? {
        val now = System.currentTimeMillis()
        db.registrationDates().getFresh(targetId, now - RegistrationDateCacheEntity.TTL_MS)
            ?.let { return it.registrationEpochDay }
        reads?.await()
        val profile = scrape.authorProfile(targetId)
        db.registrationDates().upsert(
            RegistrationDateCacheEntity(targetId, profile.authorId, profile.registrationEpochDay, now),
        )
        return profile.registrationEpochDay
    }

    companion object {
        private const val KEY_OPERATION_ID = "operationId"

        private fun workName(operationId: String) = "eksiengel-operation-$operationId"

        /**
         * Starts [request] under a new operation id, or queues it when a run is live. Returns true
         * when it was queued.
         */
        suspend fun start(wm: WorkManager, db: EksiDatabase, request: OperationRequest): Boolean {
            val operationId = UUID.randomUUID().toString()
            if (enqueueQueued(db, request, operationId)) return true
            db.checkpoints().upsert(freshCheckpoint(operationId, request))
            enqueueExisting(wm, operationId)
            return false
        }

        /** Enqueues the run of an operation whose checkpoint exists; a pending run is kept. */
        fun enqueueExisting(wm: WorkManager, operationId: String) {
            wm.enqueueUniqueWork(
                workName(operationId),
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(OperationWorker::class.java)
                    .setInputData(Data.Builder().putString(KEY_OPERATION_ID, operationId).build())
                    .build(),
            )
        }

        /**
         * Removes the head of the queue and returns it decoded; null when nothing is queued. A row
         * whose request no longer decodes is dropped and the next one taken.
         */
        suspend fun takeNextQueued(db: EksiDatabase): QueuedRun? {
            while (true) {
                val row = db.queuedTasks().first() ?: return null
                db.queuedTasks().remove(row.id)
                val request =
                    runCatching { Json.decodeFromString(OperationRequest.serializer(), row.payloadJson) }
                        .getOrNull() ?: continue
                return QueuedRun(row.taskId ?: UUID.randomUUID().toString(), request)
            }
        }

        /** A checkpoint for [taskId] that no worker has picked up yet. */
        fun freshCheckpoint(taskId: String, request: OperationRequest): OperationCheckpointEntity {
            val now = System.currentTimeMillis()
            return OperationCheckpointEntity(
                operationId = taskId,
                state = OperationState.IDLE.name,
                requestJson = Json.encodeToString(OperationRequest.serializer(), request),
                startedAt = now,
                at = now,
            )
        }
    }
}
