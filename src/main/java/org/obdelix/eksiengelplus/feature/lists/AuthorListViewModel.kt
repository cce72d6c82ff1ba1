/*
 * View model of the author list screen, over the stored nick list: saving the edited text,
 * importing a file, clearing, and running an operation over the list.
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
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.DateBulkAction
import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.obdelix.eksiengelplus.ops.runtime.OperationWorker

/**
 * State and actions of [AuthorListActivity].
 */
@HiltViewModel
class AuthorListViewModel @Inject constructor(
    application: Application,
    private val repository: AuthorListRepository,
    private val database: EksiDatabase,
) : AndroidViewModel(application) {

    /**
     * With BUFFERED capacity, say can queue messages while no collector is active; trySend never
     * suspends, so a send to a full buffer does not block.
     */
    private val messageChannel = Channel<UiMessage>(Channel.BUFFERED)

    /**
     * receiveAsFlow gives each message to one collector only, so a message already shown is not
     * replayed when the activity starts collecting again.
     */
    internal val messages: Flow<UiMessage> = messageChannel.receiveAsFlow()

    val nicks: Flow<List<String>> get() = repository.nicks

    val count: Flow<Int> get() = repository.count

    /** Makes the list the nicks of [text], one a line. */
    fun save(text: String) = viewModelScope.launch { report(repository.replace(text)) }

    /** Adds the nicks of the text file at [uri]. */
    fun import(uri: Uri) = viewModelScope.launch {
        // runCatching covers both the file read and repository.add, so a read or insert error
        // becomes a shown message; on success the Saved counts go to report.
        val app = getApplication<Application>()
        runCatching {
            // The file is read on the IO dispatcher; the add then runs in the launching context
            // inside its own transaction.
            val text = withContext(Dispatchers.IO) {
                // openInputStream may return null; checkNotNull turns that into an exception whose
                // message is the uri, and that text is what the user sees.
                checkNotNull(app.contentResolver.openInputStream(uri)) { uri.toString() }.bufferedReader().use { it.readText() }
            }
            repository.add(text)
        }.fold(::report) { say(it.message ?: app.getString(R.string.lists_unknown_error)) }
    }

    fun clear() = viewModelScope.launch {
        // The confirmation is sent only after the clear returns.
        repository.clear()
        say(getApplication<Application>().getString(R.string.author_list_cleared))
    }

    /** Applies [action] to every nick of the list (an undo-then-follow action follows each after). */
    fun run(action: DateBulkAction) = viewModelScope.launch {
        val app = getApplication<Application>()
        // Runs the stored list, not the text box, so unsaved edits are left out.
        val nicks = repository.all()
        // An empty list only shows a message and enqueues nothing.
        if (nicks.isEmpty()) return@launch say(app.getString(R.string.author_list_empty))
        // Every nick goes into one request tagged BanSource.LIST; the action supplies the mode,
        // the target type and any follow-up action.
        val request = OperationRequest(
            BanSource.LIST, action.mode, action.targetType, nicks = nicks, thenApplyTo = action.thenApplyTo,
        )
        // If start throws, its message is shown. On success the message counts the nicks (12 nicks
        // give the enqueued text with 12) and sets showOperations.
        runCatching { OperationWorker.start(WorkManager.getInstance(app), database, request) }.fold(
            { say(app.getString(R.string.author_list_enqueued, nicks.size), showOperations = true) },
            { say(app.getString(R.string.author_list_failed, it.message ?: app.getString(R.string.lists_unknown_error))) },
        )
    }

    /**
     * No skipped lines picks the plain text. Saved(3, 2) picks the duplicates text, filled with 3
     * and 2.
     */
    private fun report(saved: AuthorListRepository.Saved) {
        val app = getApplication<Application>()
        say(
            if (saved.skipped == 0) app.getString(R.string.author_list_imported, saved.added)
            else app.getString(R.string.author_list_imported_duplicates, saved.added, saved.skipped),
        )
    }

    /**
     * Only this sets showOperations, and only when a caller asks for it; all other messages leave
     * it false.
     */
    private fun say(text: String, showOperations: Boolean = false) {
        messageChannel.trySend(UiMessage(text, showOperations))
    }
}
