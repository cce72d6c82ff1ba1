/*
 * Holds shared helpers for running operations: a lenient JSON instance, the choice of date-filter
 * rules for a request, and the foreground time that a resumed run inherits from its checkpoint.
 * Below them is the worker that runs an operation, with its companion that starts, queues and
 * re-enqueues runs.
 */
package org.obdelix.eksiengelplus.ops.runtime

import android.content.Context
import android.util.Log
import androidx.room.withTransaction
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.IOException
import java.time.LocalDate
import java.util.Optional
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.obdelix.eksiengelplus.database.CompletedOperationEntity
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.database.OperationCheckpointEntity
import org.obdelix.eksiengelplus.database.RegistrationDateCacheEntity
import org.obdelix.eksiengelplus.datastore.ConfigRepository
import org.obdelix.eksiengelplus.datastore.EksiConfig
import org.obdelix.eksiengelplus.datastore.IdentityRepository
import org.obdelix.eksiengelplus.eksi.client.HttpStatusException
import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.eksi.client.SessionExpiredException
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.DateFilterRule
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.model.toEksiSlug
import org.obdelix.eksiengelplus.ops.engine.BudgetExhaustedSignal
import org.obdelix.eksiengelplus.ops.engine.InMemoryPacerState
import org.obdelix.eksiengelplus.ops.engine.OperationContext
import org.obdelix.eksiengelplus.ops.engine.OperationCursor
import org.obdelix.eksiengelplus.ops.engine.OperationProgress
import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.obdelix.eksiengelplus.ops.engine.OperationState
import org.obdelix.eksiengelplus.ops.engine.PauseSignal
import org.obdelix.eksiengelplus.ops.engine.RateLimitAware
import org.obdelix.eksiengelplus.ops.engine.ReadPacer
import org.obdelix.eksiengelplus.ops.engine.RelationOutcome
import org.obdelix.eksiengelplus.ops.engine.StopSignal

/**
 * Unknown keys are ignored when decoding with this instance.
 */
private val LenientJson = Json { ignoreUnknownKeys = true }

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

/**
 * [request] as the action switches turn it: while [EksiConfig.mute] is on a block of users mutes
 * them instead; otherwise, while [EksiConfig.titleBan] is on, each blocked user gets a title block
 * too.
 */
fun withActionSwitches(request: OperationRequest, config: EksiConfig): OperationRequest = when {
    request.mode != BanMode.BAN || request.targetType != TargetType.USER -> request
    config.mute -> request.copy(targetType = TargetType.MUTE)
    config.titleBan -> request.copy(thenApplyTo = TargetType.TITLE)
    else -> request
}

/** Foreground time carried into a resumed run: none after a budget pause, otherwise
 *  the time the checkpoint already used. */
fun budgetCarriedInto(checkpoint: OperationCheckpointEntity?): Long =
    if (checkpoint?.state == "PAUSED_BUDGET") 0L
    else checkpoint?.fgsMillisUsed ?: 0L

/**
 * Runs one operation, named by the `operationId` input, from its checkpoint through the task that
 * OperationTaskFactory picks for its request; then stores how it ended and starts the next queued
 * request.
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

    override suspend fun doWork(): Result {
        val operationId = inputData.getString(KEY_OPERATION_ID) ?: return Result.failure()
        val workId = id.toString()
        db.checkpoints().claim(operationId, workId, System.currentTimeMillis())
        // The claim changes no row when the checkpoint was removed before this run began; a
        // notification of it that is still shown goes too.
        val checkpoint = db.checkpoints().claimedBy(workId)
            ?: return Result.success().also { notifier.cancel(operationId) }
        val request =
            runCatching { LenientJson.decodeFromString(OperationRequest.serializer(), checkpoint.requestJson) }.getOrNull()
        val run = request?.let { Run(checkpoint, withActionSwitches(it, configRepository.config.value)) }
        val state =
            try {
                when {
                    run == null -> OperationState.INTERRUPTED
                    // A stop for a run that was not running (a paused one) ends it here.
                    commands.peek(operationId) == OperationCommand.STOP -> OperationState.STOPPED
                    // While the update gate blocks, a run does not start: it waits paused.
                    runGate.isPresent && runGate.get().blocks() -> OperationState.PAUSED
                    else -> run.execute()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "operation $operationId failed", e)
                OperationState.INTERRUPTED
            }
        end(checkpoint, run, state)
        return Result.success()
    }

    /** Stores the end [state] of [checkpoint]'s run, shows it and starts the next queued request. */
    private suspend fun end(checkpoint: OperationCheckpointEntity, run: Run?, state: OperationState) {
        val operationId = checkpoint.operationId
        val cps = db.checkpoints()
        val wm = WorkManager.getInstance(applicationContext)
        commands.clear(operationId)
        waits.clear(operationId)
        collecting.clear(operationId)
        notifier.cancel(operationId)
        run?.progress?.let {
            cps.setLiveProgress(operationId, it.processed, it.total, it.successful, it.failed, System.currentTimeMillis())
        }
        if (state == OperationState.COMPLETED || state == OperationState.STOPPED) {
            finish(db, operationId, stopped = state == OperationState.STOPPED)
                ?.let { TelemetryWorker.reportOperation(wm, db, configRepository.config.value, it) }
        } else {
            cps.get(operationId)?.let {
                cps.upsert(
                    it.copy(
                        state = state.name,
                        at = System.currentTimeMillis(),
                        fgsMillisUsed = run?.budget?.consumedMs() ?: it.fgsMillisUsed,
                    ),
                )
            }
            if (run != null && state != OperationState.INTERRUPTED) notifier.paused(operationId, run.request, state)
        }
        run?.let { TelemetryWorker.reportLog(wm, db, configRepository.config.value, it.request, it.logged) }
        startNextQueued(wm, db)
    }

    /**
     * One run's [OperationContext]: read and action pacing, the scope switches and the date
     * filter, checkpoints with live progress, history rows, the logged errors, and the pause, stop,
     * gate and budget checks.
     */
    private inner class Run(
        private val checkpoint: OperationCheckpointEntity,
        override val request: OperationRequest,
    ) : OperationContext, RateLimitAware {
        private val operationId = checkpoint.operationId
        override val startCursor: OperationCursor =
            checkpoint.cursorJson
                ?.let { runCatching { LenientJson.decodeFromString(OperationCursor.serializer(), it) }.getOrNull() }
                ?: OperationCursor()
        private val reads = ReadPacer(InMemoryPacerState(), readIntervalMs)
        private val actions = ReadPacer(pacerState, actionIntervalMs)
        private val rules = activeDateRules(request, configRepository.config.value)
        private val today = LocalDate.now().toEpochDay()
        private val history =
            identityRepository.identity.value
                .let { HistoryRecording(operationId, it.eksiUserId, it.eksiNick.ifBlank { null }) }
        val budget = ForegroundBudget()

        /** What the run logged, for the error log that [EksiConfig.sendLog] sends. */
        val logged = mutableListOf<String>()

        /** The account's own lists that the scope switches read, as slugs, each read once a run. */
        private val lists = HashMap<TargetType, Set<String>>()
        var progress =
            OperationProgress(startCursor.processed, checkpoint.total, startCursor.successful, startCursor.failed)
        private var foreground = false

        /** Runs the request's task and maps how it ended to the checkpoint state. */
        suspend fun execute(): OperationState {
            db.checkpoints().setState(operationId, OperationState.RUNNING.name, System.currentTimeMillis())
            budget.resume(budgetCarriedInto(checkpoint))
            notifier.cancel(operationId)
            show()
            return coroutineScope {
                val watcher = launch { watchVisibility(budget) }
                try {
                    OperationState.valueOf(taskFactory.create(request).run(this@Run).name)
                } catch (e: PauseSignal) {
                    OperationState.PAUSED
                } catch (e: StopSignal) {
                    OperationState.STOPPED
                } catch (e: BudgetExhaustedSignal) {
                    OperationState.PAUSED_BUDGET
                } catch (e: SessionExpiredException) {
                    OperationState.PAUSED_AUTH
                } catch (e: HttpStatusException) {
                    throw e
                } catch (e: IOException) {
                    log("network: ${e.message}")
                    OperationState.PAUSED_NETWORK
                } finally {
                    watcher.cancel()
                }
            }
        }

        override suspend fun awaitReadPermit() = reads.await()

        override suspend fun awaitActionPermit() {
            actions.await()
            waits.clear(operationId)
        }

        override suspend fun onRateLimited(seconds: Int) {
            reads.onRateLimited(seconds)
            actions.onRateLimited(seconds)
            waits.set(operationId, seconds * 1000L)
        }

        /**
         * The scope switches, then the date rules. A user whose profile the site does not have has
         * no registration day, so rules skip them, and is no known non-novice either.
         */
        override suspend fun allows(nick: String): Boolean =
            try {
                inScope(nick) && allowsOnDay(nick, rules, reads, today)
            } catch (e: HttpStatusException) {
                false
            }

        /**
         * For a request that adds a restriction: users the account follows are spared, users
         * already in the state it gives are skipped, and so are novices unless they are processed too.
         */
        private suspend fun inScope(nick: String): Boolean {
            val config = configRepository.config.value
            if (!request.addsRestriction) return true
            if (config.protectFollowed && onList(TargetType.FOLLOW, nick)) return false
            if (config.onlyRequired && onList(request.targetType, nick)) return false
            if (config.noobBan) return true
            reads.await()
            return !scrape.authorProfile(nick).novice
        }

        /** Whether [nick] is on the account's own list of [type]. */
        private suspend fun onList(type: TargetType, nick: String): Boolean =
            nick.toEksiSlug() in lists.getOrPut(type) {
                scrape.allRelations(type) { _, _ -> reads.await() }.nicks.mapTo(HashSet()) { it.toEksiSlug() }
            }

        override suspend fun checkpoint(cursor: OperationCursor, effects: suspend () -> Unit) {
            val cps = db.checkpoints()
            val cursorJson = LenientJson.encodeToString(OperationCursor.serializer(), cursor)
            cps.get(operationId)?.let { cps.upsert(it.copy(cursorJson = cursorJson)) }
            store(progress.copy(processed = cursor.processed, successful = cursor.successful, failed = cursor.failed))
            effects()
            // A stop that arrived meanwhile ends the run here, with the cursor saved.
            if (commands.peek(operationId) == OperationCommand.STOP) throw StopSignal()
        }

        override suspend fun publishProgress(progress: OperationProgress) {
            collecting.clear(operationId)
            store(progress)
            show()
        }

        private suspend fun store(p: OperationProgress) {
            progress = p
            db.checkpoints()
                .setLiveProgress(operationId, p.processed, p.total, p.successful, p.failed, System.currentTimeMillis())
        }

        override suspend fun publishCollecting(found: Int) = collecting.set(operationId, found)

        override suspend fun recordOutcome(
            mode: BanMode,
            targetType: TargetType,
            id: Long,
            outcome: RelationOutcome,
            nick: String?,
        ) {
            if (configRepository.config.value.syncHistory) {
                db.historyOutbox().add(history.row(mode, targetType, id, outcome, nick))
            }
        }

        override suspend fun log(message: String) {
            Log.i(TAG, "$operationId: $message")
            logged += message
        }

        override suspend fun ensureActive() {
            currentCoroutineContext().ensureActive()
            when (commands.peek(operationId)) {
                OperationCommand.PAUSE -> throw PauseSignal()
                OperationCommand.STOP -> throw StopSignal()
                null -> Unit
            }
            if (runGate.isPresent && runGate.get().blocks()) throw PauseSignal()
            if (budget.isExhausted()) throw BudgetExhaustedSignal()
        }

        /** Shows the progress; while the app is not visible the run holds the foreground with it. */
        private suspend fun show() {
            val notification = notifier.running(operationId, request, progress)
            if (!foreground && !visibility.visible.value) {
                setForeground(notifier.foregroundInfo(operationId, notification))
                foreground = true
            } else {
                notifier.show(operationId, notification)
            }
        }
    }

    /**
     * The registration day of [nick]: from the cache while its row is fresh, else read
     * from the profile, after a permit from [reads] when given, and cached. Null when unknown.
     */
    internal suspend fun registrationDay(nick: String, reads: ReadPacer?): Long? {
        val now = System.currentTimeMillis()
        db.registrationDates().getFresh(nick, now - RegistrationDateCacheEntity.TTL_MS)
            ?.let { return it.registrationEpochDay }
        reads?.await()
        val profile = scrape.authorProfile(nick)
        db.registrationDates().upsert(
            RegistrationDateCacheEntity(nick, profile.authorId, profile.registrationEpochDay, now),
        )
        return profile.registrationEpochDay
    }

    companion object {
        private const val TAG = "OperationWorker"
        private const val KEY_OPERATION_ID = "operationId"

        /** States of a checkpoint whose run is on or about to be: new requests queue behind it. */
        internal val LIVE = setOf(OperationState.IDLE, OperationState.RUNNING, OperationState.PAUSING, OperationState.STOPPING)
            .map { it.name }
        private val PAUSED = setOf(
            OperationState.PAUSED, OperationState.PAUSED_AUTH, OperationState.PAUSED_BUDGET, OperationState.PAUSED_NETWORK,
        ).map { it.name }

        /** Spacing of page and profile reads, in ms. */
        internal var readIntervalMs = ReadPacer.DEFAULT_INTERVAL_MS

        /** Spacing of relation actions, in ms; kept across runs in the PacerStateStore. */
        internal var actionIntervalMs = 2_000L

        internal fun workName(operationId: String) = "eksiengel-operation-$operationId"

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

        /**
         * Enqueues the run of an operation whose checkpoint exists. Behind a run of it that is still
         * winding down it goes next, so a resume right after a pause is not lost.
         */
        fun enqueueExisting(wm: WorkManager, operationId: String) {
            wm.enqueueUniqueWork(
                workName(operationId),
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                OneTimeWorkRequest.Builder(OperationWorker::class.java)
                    .setInputData(Data.Builder().putString(KEY_OPERATION_ID, operationId).build())
                    .build(),
            )
        }

        /** How many checkpoints are live (see [LIVE]). */
        suspend fun liveCount(db: EksiDatabase): Int = db.checkpoints().all().count { it.state in LIVE }

        /** The most recently paused run with its request; null when none is paused. */
        suspend fun pausedOperation(db: EksiDatabase): PausedOperation? {
            val cp = db.checkpoints().all().filter { it.state in PAUSED }.maxByOrNull { it.at } ?: return null
            val request =
                runCatching { LenientJson.decodeFromString(OperationRequest.serializer(), cp.requestJson) }.getOrNull()
                    ?: return null
            return PausedOperation(cp.operationId, request)
        }

        /**
         * Logs the checkpoint of [operationId] as a completed row with its live counters, trims the
         * log and removes the checkpoint, in one transaction. Null when there is no such checkpoint.
         */
        internal suspend fun finish(db: EksiDatabase, operationId: String, stopped: Boolean): CompletedOperationEntity? =
            db.withTransaction {
                val cp = db.checkpoints().get(operationId) ?: return@withTransaction null
                val row = CompletedOperationEntity(
                    taskId = operationId,
                    requestJson = cp.requestJson,
                    stopped = stopped,
                    processed = cp.processed,
                    successful = cp.successful,
                    failed = cp.failed,
                    startedAt = cp.startedAt,
                    completedAt = System.currentTimeMillis(),
                )
                db.completedOperations().insert(row)
                db.completedOperations().trim()
                db.checkpoints().remove(operationId)
                row
            }

        /** Starts the next queued request when no run is live. */
        internal suspend fun startNextQueued(wm: WorkManager, db: EksiDatabase) {
            if (liveCount(db) > 0) return
            claimNextQueued(db)?.let { enqueueExisting(wm, it.taskId) }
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
                    runCatching { LenientJson.decodeFromString(OperationRequest.serializer(), row.payloadJson) }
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
                requestJson = LenientJson.encodeToString(OperationRequest.serializer(), request),
                startedAt = now,
                at = now,
            )
        }
    }
}
