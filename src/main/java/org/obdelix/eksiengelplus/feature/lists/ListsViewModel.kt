/*
 * View model of the lists screen, over the database's relation lists and the app config: each
 * list's row state, its sync (start, stop, progress), the operations started over a list's users
 * (run actions, bulk actions, the date-based run) and the export of every list to a file.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.database.ListSyncStateEntity
import org.obdelix.eksiengelplus.datastore.ConfigRepository
import org.obdelix.eksiengelplus.datastore.DateBulkPrefs
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.DateBulkAction
import org.obdelix.eksiengelplus.model.DateBulkSource
import org.obdelix.eksiengelplus.model.ListType
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.obdelix.eksiengelplus.ops.runtime.OperationWorker

/** The follow that a combined "undo then follow" action adds after its undo. */
internal val DateBulkAction.thenApplyTo: TargetType? get() = if (thenFollow) TargetType.FOLLOW else null

/** What one list's row shows; [error] is set ("" without a text) when its last sync failed. */
internal data class ListRow(
    val count: Int,
    val state: ListSyncStateEntity?,
    val status: SyncStatus,
    val error: String?,
)

/**
 * State and actions of [ListsActivity].
 */
@HiltViewModel
class ListsViewModel @Inject constructor(
    application: Application,
    private val database: EksiDatabase,
    private val configRepository: ConfigRepository,
) : AndroidViewModel(application) {

    private val workManager = WorkManager.getInstance(application)
    private val messageChannel = Channel<UiMessage>(Channel.BUFFERED)

    internal val messages: Flow<UiMessage> = messageChannel.receiveAsFlow()

    internal val dateBulkPrefs: DateBulkPrefs get() = configRepository.config.value.dateBulk

    internal fun row(listType: ListType): Flow<ListRow> = combine(
        database.relationUsers().count(listType),
        database.listSyncState().observe(listType),
        workManager.getWorkInfosForUniqueWorkFlow(ListSyncWorker.workName(listType)),
    ) { count, state, infos ->
        val info = infos.lastOrNull()
        ListRow(count, state, ListSyncWorker.statusOf(info), ListSyncWorker.errorOf(info))
    }

    internal fun refresh(listType: ListType) = ListSyncWorker.start(workManager, listType)

    internal fun refreshAll() = ListType.entries.forEach(::refresh)

    internal fun stop(listType: ListType) = ListSyncWorker.stop(workManager, listType)

    /** Applies [action] to every user of [listType]'s local copy. */
    internal fun runOnList(listType: ListType, action: DateBulkAction, label: String) = launchRun(label) {
        listRequest(BanSource.LIST, action.mode, action.targetType, users(listType), action.thenApplyTo)
    }

    internal fun undoBanAll(label: String) = launchRun(label) {
        OperationRequest(BanSource.UNDOBANALL, BanMode.UNDOBAN, TargetType.USER)
    }

    internal fun unmuteAll(label: String) = launchRun(label) {
        listRequest(BanSource.UNMUTEALL, BanMode.UNDOBAN, TargetType.MUTE, users(ListType.MUTED))
    }

    internal fun migrateBlockedToMuted(label: String) = launchRun(label) {
        OperationRequest(BanSource.MIGRATE_BLOCKED_TO_MUTED, BanMode.BAN, TargetType.MUTE)
    }

    internal fun blockMuted(label: String) = launchRun(label) {
        listRequest(BanSource.BLOCK_MUTED, BanMode.BAN, TargetType.USER, users(ListType.MUTED))
    }

    /** Blocks ([mode] BAN) or unblocks the titles of every blocked and muted user. */
    internal fun titles(mode: BanMode, label: String) = launchRun(label) {
        val nicks = (users(ListType.BLOCKED) + users(ListType.MUTED)).distinct()
        listRequest(BanSource.BLOCKED_MUTED_TITLES, mode, TargetType.TITLE, nicks)
    }

    /**
     * Saves [prefs] and runs their action over their source's users whose registration date
     * passes their rule. Needs the date filter turned on and a rule value.
     */
    internal fun runDateBased(prefs: DateBulkPrefs, label: String) = launchRun(label) {
        configRepository.update { it.copy(dateBulk = prefs) }
        val rule = prefs.toRule() ?: return@launchRun message(R.string.bulk_date_needs_filter, null)
        val nicks = when (prefs.source) {
            DateBulkSource.BLOCKED_USERS -> users(ListType.BLOCKED)
            DateBulkSource.MUTED_USERS -> users(ListType.MUTED)
            DateBulkSource.AUTHOR_LIST -> database.authorList().getAll().map { it.nick }
                .ifEmpty { return@launchRun message(R.string.bulk_date_needs_author_list, null) }
        }
        listRequest(BanSource.DATE_BASED, prefs.action.mode, prefs.action.targetType, nicks, prefs.action.thenApplyTo)
            ?.copy(dateRule = rule)
    }

    /** Whether the date-based run may open; tells the user to turn the date filter on if not. */
    internal fun dateBasedAllowed(): Boolean =
        configRepository.config.value.enableDateFilter || message(R.string.bulk_needs_filter, false)

    /** Writes every list to [uri], one nick a line under a `#` line naming the list. */
    internal fun export(uri: Uri) = viewModelScope.launch {
        message(R.string.lists_exporting, Unit)
        val app = getApplication<Application>()
        val result = runCatching {
            val text = ListType.entries.map { it to users(it) }.joinToString("\n") { (type, nicks) ->
                "# ${app.getString(titleOf(type))} (${nicks.size})\n" + nicks.joinToString("") { "$it\n" }
            }
            withContext(Dispatchers.IO) {
                checkNotNull(app.contentResolver.openOutputStream(uri)) { uri.toString() }.bufferedWriter().use { it.write(text) }
            }
        }
        result.fold(
            { message(R.string.lists_exported, Unit) },
            { messageChannel.trySend(UiMessage(app.getString(R.string.lists_export_failed, reason(it)))) },
        )
    }

    private suspend fun users(listType: ListType): List<String> =
        database.relationUsers().users(listType).map { it.nick }

    /** A request over [nicks], or null (after saying "0 users") when there are none. */
    private fun listRequest(
        source: BanSource,
        mode: BanMode,
        targetType: TargetType,
        nicks: List<String>,
        thenApplyTo: TargetType? = null,
    ): OperationRequest? {
        if (nicks.isEmpty()) {
            val app = getApplication<Application>()
            messageChannel.trySend(UiMessage(app.resources.getQuantityString(R.plurals.lists_user_count, 0, 0)))
            return null
        }
        return OperationRequest(source, mode, targetType, nicks = nicks, thenApplyTo = thenApplyTo)
    }

    /** Starts the request [build] gives (none when null) and says whether it started or queued. */
    private fun launchRun(label: String, build: suspend () -> OperationRequest?) = viewModelScope.launch {
        val app = getApplication<Application>()
        val text = runCatching {
            val request = build() ?: return@launch
            if (OperationWorker.start(workManager, database, request)) {
                app.getString(R.string.lists_operation_running)
            } else {
                app.getString(R.string.lists_run_started, label)
            }
        }.getOrElse { app.getString(R.string.author_list_failed, reason(it)) }
        messageChannel.trySend(UiMessage(text, showOperations = true))
    }

    /** Shows the text [id] and returns [result]. */
    private fun <T> message(id: Int, result: T): T {
        messageChannel.trySend(UiMessage(getApplication<Application>().getString(id)))
        return result
    }

    private fun reason(error: Throwable): String =
        error.message ?: getApplication<Application>().getString(R.string.lists_unknown_error)

    internal companion object {
        fun titleOf(type: ListType): Int = when (type) {
            ListType.BLOCKED -> R.string.lists_blocked
            ListType.MUTED -> R.string.lists_muted
            ListType.FOLLOWED -> R.string.lists_followed
            ListType.TITLE_BANNED -> R.string.lists_title_banned
        }
    }
}
