/*
 * Turns notification button broadcasts into operation control. Pause and stop go onto the injected
 * command bus for the worker to read; stop and resume also enqueue the operation's work, so a
 * paused operation's worker ends it as stopped.
 */
package org.obdelix.eksiengelplus.ops.runtime

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.WorkManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Translates İşlem-notification button intents into worker commands: PAUSE/STOP post to
 * the command bus, STOP and RESUME enqueue the operation.
 */
@AndroidEntryPoint
class OperationCommandReceiver : Hilt_OperationCommandReceiver() {

    @Inject lateinit var commands: OperationCommandBus

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Intents without an operationId extra are dropped silently.
        val operationId = intent.getStringExtra("operationId") ?: return
        // Unrecognised actions fall through and do nothing.
        when (intent.action) {
            "org.obdelix.eksiengelplus.PAUSE" -> commands.post(operationId, OperationCommand.PAUSE)
            "org.obdelix.eksiengelplus.STOP" -> {
                commands.post(operationId, OperationCommand.STOP)
                OperationWorker.enqueueExisting(WorkManager.getInstance(context), operationId)
            }
            "org.obdelix.eksiengelplus.RESUME" ->
                OperationWorker.enqueueExisting(WorkManager.getInstance(context), operationId)
        }
    }
}
