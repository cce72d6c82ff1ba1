/*
 * Syncs this device's operation history with the history backend: enrolment, pushing task states
 * and outbox events, pulling shared and remote tasks, pairing and device management.
 */
package org.obdelix.eksiengelplus.ops.runtime

import android.content.Context
import android.os.Build
import androidx.work.WorkManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import org.obdelix.eksiengelplus.BuildConfig
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.database.HistorySyncStateEntity
import org.obdelix.eksiengelplus.database.RemoteTaskEntity
import org.obdelix.eksiengelplus.datastore.ConfigRepository
import org.obdelix.eksiengelplus.datastore.IdentityRepository
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.ops.engine.OperationRequest

/**
 * History sync for this device, through [HistoryClient] at [reportUrl]. The device enrols once
 * and keeps its token in Identity; a pairing moves it into another device's account.
 */
@Singleton
class HistorySync @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: EksiDatabase,
    private val configRepository: ConfigRepository,
    private val identityRepository: IdentityRepository,
    private val http: OkHttpClient,
    private val commands: OperationCommandBus,
    private val workManager: WorkManager,
) {
    /** One device linked to the account; [client] is "ANDROID" or "EXTENSION". */
    data class LinkedDevice(
        val id: String,
        val isCurrent: Boolean,
        val label: String,
        val client: String,
        val lastSeenAt: Long,
    )

    /** What the settings screen shows; times are epoch millis, 0 when never. */
    data class Status(
        val enabled: Boolean,
        val enrolled: Boolean,
        val lastSyncAt: Long,
        val failures: Int,
        val backoffUntil: Long,
    )

    /** A pairing code to show on this device until [expiresAt]. */
    data class PairCode(val code: String, val expiresAt: Long)

    /** Another device asking to join through this device's code; [client] as in [LinkedDevice]. */
    data class PairRequest(val id: Long, val label: String, val client: String)

    /** Where this device's own claim (Identity.historyPairRequest) stands. */
    enum class PairState { NONE, WAITING, APPROVED, DENIED, EXPIRED }

    /** Thrown by [answerPair] when the request is no longer open (settings_pair_stale). */
    class StalePairRequest : Exception()

    /** A task as the backend sends and takes it; the last five fields come only with pulls. */
    @Serializable
    private data class WireTask(
        @SerialName("task_id") val taskId: String,
        val status: String,
        val source: Int = 0,
        val mode: Int = 0,
        val description: String = "",
        val request: String? = null,
        @SerialName("actor_id") val actorId: Long? = null,
        val planned: Int = 0,
        val performed: Int = 0,
        val successful: Int = 0,
        @SerialName("created_at") val createdAt: Long = 0,
        val mine: Boolean = false,
        @SerialName("device_label") val deviceLabel: String = "",
        @SerialName("device_client") val deviceClient: String? = null,
        @SerialName("cancel_requested") val cancelRequested: Boolean = false,
        @SerialName("updated_at") val updatedAt: Long = 0,
    )

    @Serializable
    private data class WireDevice(
        val id: String,
        val label: String,
        val client: String,
        @SerialName("last_seen") val lastSeen: Long = 0,
        val current: Boolean = false,
    )

    private val lock = Mutex()
    private val enrolLock = Mutex()

    private fun client() = HistoryClient(http, reportUrl(), API_KEY)

    private suspend fun state() = db.historySyncState().get() ?: HistorySyncStateEntity()

    suspend fun status(): Status {
        val s = state()
        return Status(
            configRepository.config.value.syncHistory,
            identityRepository.identity.value.historyDeviceToken.isNotEmpty(),
            s.lastSyncAt, s.failures, s.backoffUntil,
        )
    }

    /** One push and pull; [force] ignores the backoff after failures. Nothing while sync is off. */
    suspend fun syncOnce(force: Boolean = false) {
        lock.withLock { sync(force) }
    }

    private suspend fun sync(force: Boolean) {
        if (!configRepository.config.value.syncHistory) return
        HistorySyncWorker.schedulePeriodic(workManager)
        val now = System.currentTimeMillis()
        val s = state()
        if (!force && now < s.backoffUntil) return
        try {
            val token = token()
            pushTasks(token)
            pushEvents(token)
            val cursor = pull(token, s.cursor)
            db.historySyncState().upsert(state().copy(cursor = cursor, failures = 0, backoffUntil = 0, lastSyncAt = now))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A device removed or an account deleted elsewhere: the next sync enrols afresh.
            if (e is HistoryClient.HttpError && e.code == 401) forget()
            val failures = s.failures + 1
            // 1, 2, 4 ... minutes, at most 256.
            val delay = BACKOFF_MS shl minOf(failures - 1, 8)
            db.historySyncState().upsert(state().copy(failures = failures, backoffUntil = now + delay))
        }
    }

    /** Reconciles the runner tables into the mirror and pushes the rows not pushed yet. */
    private suspend fun pushTasks(token: String) {
        val now = System.currentTimeMillis()
        val local = TaskStates.local(
            db.queuedTasks().all(),
            db.checkpoints().all(),
            db.completedOperations().recentWithTaskIds(now - TaskStates.RECENT_MS),
        )
        val actorId = identityRepository.identity.value.eksiUserId.takeIf { it != 0L }
        val merged = TaskStates.reconcile(db.historyTasks().all(), local, actorId) { it.describe(context) }
        merged.upserts.forEach { db.historyTasks().upsert(it) }
        merged.deletes.forEach { db.historyTasks().remove(it) }
        while (true) {
            val rows = db.historyTasks().unpushed(BATCH).ifEmpty { return }
            val tasks = rows.map {
                HistoryJson.encodeToJsonElement(
                    WireTask.serializer(),
                    WireTask(
                        it.taskId, it.status, it.banSourcePk, it.banModePk, it.description, it.requestJson,
                        it.actorId, it.planned, it.performed, it.successful, it.createdAt,
                    ),
                )
            }
            client().call("POST", "tasks/", JsonObject(mapOf("tasks" to JsonArray(tasks))), token)
            rows.forEach { db.historyTasks().upsert(it.copy(pushed = true)) }
        }
    }

    private suspend fun pushEvents(token: String) {
        while (true) {
            val rows = db.historyOutbox().pending(BATCH).ifEmpty { return }
            val events = rows.map {
                buildJsonObject {
                    put("uuid", it.eventUuid)
                    put("task_id", it.taskId)
                    put("kind", it.kind)
                    put("direction", it.direction)
                    put("result", it.result)
                    put("actor_id", it.actorId)
                    put("actor_nick", it.actorNick)
                    put("target_id", it.targetId)
                    put("target_nick", it.targetNick)
                    put("occurred_at", it.occurredAt)
                }
            }
            client().call("POST", "events/", JsonObject(mapOf("events" to JsonArray(events))), token)
            db.historyOutbox().remove(rows.map { it.id })
        }
    }

    /**
     * Takes the account's tasks changed since [cursor]: this device's own ones carry cancel
     * requests into the mirror (a queued one leaves the queue, a live one gets STOP), other
     * devices' unfinished ones go to remote_task. Returns the new cursor.
     */
    private suspend fun pull(token: String, cursor: Long): Long {
        val reply = client().call("GET", "changes/?since=$cursor", null, token) ?: throw HistoryClient.HttpError(0, null)
        val tasks = (reply["tasks"] as? JsonArray).orEmpty().map { HistoryJson.decodeFromJsonElement(WireTask.serializer(), it) }
        for (t in tasks) {
            if (t.mine) {
                val mirror = db.historyTasks().get(t.taskId) ?: continue
                db.historyTasks().upsert(
                    mirror.copy(
                        status = HistoryWire.merge(mirror.status, t.status),
                        cancelRequested = mirror.cancelRequested || t.cancelRequested,
                    ),
                )
                if (!t.cancelRequested || mirror.status in HistoryWire.TERMINAL) continue
                db.queuedTasks().all().find { it.taskId == t.taskId }?.let { db.queuedTasks().remove(it.id) }
                if (db.checkpoints().get(t.taskId) != null) commands.post(t.taskId, OperationCommand.STOP)
            } else if (t.status == HistoryWire.RUNNING || t.status == HistoryWire.QUEUED) {
                db.remoteTasks().upsert(
                    RemoteTaskEntity(
                        t.taskId, t.description, t.status, t.deviceLabel, t.deviceClient, t.performed,
                        t.planned, t.cancelRequested, t.request, t.updatedAt,
                    ),
                )
            } else {
                db.remoteTasks().remove(t.taskId)
            }
        }
        return reply["cursor"]?.jsonPrimitive?.longOrNull ?: cursor
    }

    /** Asks the device running [taskId] to cancel it. */
    suspend fun cancelRemote(taskId: String) {
        client().call("POST", "tasks/$taskId/cancel/", null, token())
        db.remoteTasks().observeAll().first().find { it.taskId == taskId }
            ?.let { db.remoteTasks().upsert(it.copy(cancelRequested = true)) }
    }

    /**
     * Moves a remote task that waits in its device's queue to this device and starts it here;
     * false when it already runs there (ops_remote_busy).
     */
    suspend fun takeOver(taskId: String): Boolean {
        val reply = try {
            client().call("POST", "tasks/$taskId/take/", null, token())
        } catch (e: HistoryClient.HttpError) {
            if (e.code == 409) return false
            throw e
        }
        val json = reply?.get("request")?.jsonPrimitive?.contentOrNull ?: throw HistoryClient.HttpError(0, reply)
        OperationWorker.start(workManager, db, HistoryJson.decodeFromString(OperationRequest.serializer(), json))
        db.remoteTasks().remove(taskId)
        return true
    }

    /** Drops what waits to be sent, as when history sync is turned off. */
    suspend fun dropPending(): Unit = lock.withLock {
        val dropped = db.historyOutbox().pending(Int.MAX_VALUE).size
        db.historyOutbox().clear()
        db.historyTasks().clear()
        db.remoteTasks().clear()
        val s = state()
        if (dropped > 0 || s.cursor != 0L) db.historySyncState().upsert(s.copy(cursor = 0, droppedEvents = s.droppedEvents + dropped))
    }

    /** Opens a pairing on this device: the code the other device enters. */
    suspend fun pairStart(): PairCode {
        val reply = client().call("POST", "pair/start/", null, token()) ?: throw HistoryClient.HttpError(0, null)
        return PairCode(reply.string("code"), reply.long("expires_at"))
    }

    /** Open requests for this device's codes, to approve or deny. */
    suspend fun pairRequests(): List<PairRequest> =
        client().callList("GET", "pair/requests/", token()).map {
            val o = it.jsonObject
            PairRequest(o.long("id"), o.string("label"), o.string("client"))
        }

    /** Approves or denies request [id]; throws [StalePairRequest] when it is no longer open. */
    suspend fun answerPair(id: Long, approve: Boolean) {
        try {
            client().call("POST", "pair/requests/$id/${if (approve) "approve" else "deny"}/", null, token())
        } catch (e: HistoryClient.HttpError) {
            if (e.code == 404 || e.code == 410) throw StalePairRequest()
            throw e
        }
    }

    /** Claims a pairing [code] shown on another device; [pairState] then follows the claim. */
    suspend fun pairClaim(code: String) {
        val reply = client().call("POST", "pair/claim/", buildJsonObject { put("code", code.trim()) }, token())
            ?: throw HistoryClient.HttpError(0, null)
        val id = reply.long("request_id")
        identityRepository.update { it.copy(historyPairRequest = id) }
    }

    /** The state of this device's claim; a final state forgets the claim. */
    suspend fun pairState(): PairState {
        val id = identityRepository.identity.value.historyPairRequest
        if (id == 0L) return PairState.NONE
        val state = try {
            PairState.valueOf(client().call("GET", "pair/claims/$id/", null, token())?.string("state").orEmpty())
        } catch (e: HistoryClient.HttpError) {
            if (e.code != 404) throw e
            PairState.EXPIRED
        }
        if (state == PairState.WAITING) return state
        identityRepository.update { it.copy(historyPairRequest = 0) }
        // Now in the other account: its tasks come from the start.
        if (state == PairState.APPROVED) lock.withLock { db.historySyncState().upsert(state().copy(cursor = 0)) }
        return state
    }

    /** The devices linked to this device's account, this one included. */
    suspend fun devices(): List<LinkedDevice> =
        client().callList("GET", "devices/", token()).map {
            val d = HistoryJson.decodeFromJsonElement(WireDevice.serializer(), it)
            LinkedDevice(d.id, d.current, d.label, d.client, d.lastSeen)
        }

    /** Unlinks device [id]; [isCurrent] when it is this device (then history sync turns off). */
    suspend fun removeDevice(id: String, isCurrent: Boolean) {
        client().call("DELETE", "devices/$id/", null, token())
        if (isCurrent) leave()
    }

    /** Deletes the account and its history on the backend; history sync turns off. */
    suspend fun deleteAccount() {
        val token = identityRepository.identity.value.historyDeviceToken
        if (token.isNotEmpty()) client().call("DELETE", "account/", null, token)
        leave()
    }

    private suspend fun leave() {
        configRepository.update { it.copy(syncHistory = false) }
        lock.withLock { forget() }
    }

    /** Forgets the enrolment and everything synced under it. */
    private suspend fun forget() {
        identityRepository.update { it.copy(historyDeviceToken = "", historyPairRequest = 0) }
        db.historyTasks().clear()
        db.remoteTasks().clear()
        db.historySyncState().upsert(state().copy(cursor = 0))
    }

    /** This device's token, enrolling first when there is none. */
    private suspend fun token(): String {
        enrolLock.withLock {
            identityRepository.identity.value.historyDeviceToken.takeIf { it.isNotEmpty() }?.let { return it }
            val token = client().enroll("${Build.MANUFACTURER} ${Build.MODEL}", BuildConfig.VERSION_NAME)
            identityRepository.update { it.copy(historyDeviceToken = token) }
            return token
        }
    }

    private fun JsonObject.string(key: String): String =
        get(key)?.jsonPrimitive?.contentOrNull ?: throw HistoryClient.HttpError(0, this)

    private fun JsonObject.long(key: String): Long =
        get(key)?.jsonPrimitive?.longOrNull ?: throw HistoryClient.HttpError(0, this)

    companion object {
        /** The system property that points the app at a history backend (its report URL). */
        const val URL_PROPERTY = "eksiengelplus.historyUrl"
        const val API_KEY = "eksiengelplus-android-v1"
        private const val BATCH = 50
        private const val BACKOFF_MS = 60_000L

        /** The telemetry report URL; the sync endpoints sit beside it (see [HistoryClient]). */
        fun reportUrl(): String = System.getProperty(URL_PROPERTY) ?: "https://history.example/api/report/"
    }
}

/** "Kaynak (tür): hedef", as history rows and remote tasks show an operation. */
fun OperationRequest.describe(context: Context): String {
    val src = context.getString(
        when (source) {
            BanSource.SINGLE -> R.string.src_single
            BanSource.LIST -> R.string.src_list
            BanSource.TITLE -> R.string.src_title
            BanSource.FOLLOW -> R.string.src_follow
            BanSource.FOLLOWEES -> R.string.src_followees
            BanSource.UNDOBANALL -> R.string.src_undobanall
            BanSource.UNMUTEALL -> R.string.src_unmuteall
            BanSource.MIGRATE_BLOCKED_TO_MUTED -> R.string.src_migrate
            BanSource.BLOCK_MUTED -> R.string.src_block_muted
            BanSource.BLOCKED_MUTED_TITLES -> R.string.src_blocked_muted_titles
            BanSource.DATE_BASED -> R.string.src_date_based
            BanSource.FAV -> R.string.src_fav
            BanSource.REFRESH -> R.string.src_refresh
        },
    )
    val undo = mode == BanMode.UNDOBAN
    val kind = context.getString(
        when (targetType) {
            TargetType.USER, TargetType.TITLE -> if (undo) R.string.kind_unblock else R.string.kind_block
            TargetType.MUTE -> if (undo) R.string.kind_unmute else R.string.kind_mute
            TargetType.FOLLOW -> if (undo) R.string.kind_unfollow else R.string.kind_follow
        },
    )
    val text = context.getString(R.string.src_with_kind, src, kind)
    val target = authorNick ?: titleSlug ?: nicks.singleOrNull() ?: return text
    return context.getString(R.string.src_with_target, text, target)
}
