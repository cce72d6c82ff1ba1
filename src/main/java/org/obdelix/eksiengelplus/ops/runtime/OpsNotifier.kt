/*
 * Posts the ongoing notification of a running operation: its progress and the pause and stop
 * (or resume) actions, whose broadcasts reach OperationCommandReceiver.
 */
package org.obdelix.eksiengelplus.ops.runtime

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ForegroundInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.obdelix.eksiengelplus.feature.lists.R as ListsR
import org.obdelix.eksiengelplus.ops.engine.OperationProgress
import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.obdelix.eksiengelplus.ops.engine.OperationState

/**
 * The operation notifications, shared by every worker run: one ongoing notification per running
 * operation and, once it pauses, one that says why and offers resume.
 */
@Singleton
class OpsNotifier @Inject constructor(@ApplicationContext private val context: Context) {
    /**
     * Shared by channel setup, posting and cancelling, so every notification of this class goes
     * through the one channel created below.
     */
    private val manager = NotificationManagerCompat.from(context)

    /**
     * Runs once per singleton, before any builder uses CHANNEL, so posts never target a channel
     * that does not exist; low importance keeps progress updates silent.
     */
    init {
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(ListsR.string.ops_title))
                .build(),
        )
    }

    /** The ongoing notification of [request]'s run with its [progress] and pause and stop actions. */
    fun running(operationId: String, request: OperationRequest, progress: OperationProgress): Notification =
        builder(operationId, request)
            .setOngoing(true)
            .setContentText(
                context.getString(ListsR.string.ops_progress, progress.processed, progress.total, progress.successful),
            )
            .setProgress(progress.total, progress.processed, progress.total == 0)
            .addAction(0, context.getString(ListsR.string.ops_pause), command(operationId, PAUSE))
            .addAction(0, context.getString(ListsR.string.ops_stop), command(operationId, STOP))
            .build()

    /**
     * Reposting under the same id replaces the earlier progress instead of stacking new
     * notifications, and nothing is shown while notifications are off.
     */
    fun show(operationId: String, notification: Notification) = post(runningId(operationId), notification)

    /** [running]'s notification as the foreground of the worker. */
    fun foregroundInfo(operationId: String, notification: Notification): ForegroundInfo =
        if (Build.VERSION.SDK_INT >= 29) {
            // The service type argument lets WorkManager run the worker as a data-sync foreground
            // service, a type the platform knows from API 29; older releases take the two-argument
            // form.
            ForegroundInfo(runningId(operationId), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(runningId(operationId), notification)
        }

    /** Says that [request]'s run paused in [state], with resume and stop actions. */
    fun paused(operationId: String, request: OperationRequest, state: OperationState) {
        // Only the three specific pause causes get their own text; every other state, plain PAUSED
        // included, shows the generic paused message.
        val text = when (state) {
            OperationState.PAUSED_AUTH -> ListsR.string.state_paused_auth
            OperationState.PAUSED_BUDGET -> ListsR.string.state_paused_budget
            OperationState.PAUSED_NETWORK -> ListsR.string.state_paused_network
            else -> ListsR.string.state_paused
        }
        // The odd id runningId + 1 keeps the paused notice apart from the running one of the same
        // operation and from every other operation's even running id.
        post(
            runningId(operationId) + 1,
            builder(operationId, request)
                .setContentText(context.getString(text))
                .addAction(0, context.getString(ListsR.string.ops_resume), command(operationId, RESUME))
                .addAction(0, context.getString(ListsR.string.ops_stop), command(operationId, STOP))
                .build(),
        )
    }

    /**
     * Both ids go, since either the running or the paused notification may be showing.
     */
    fun cancel(operationId: String) {
        manager.cancel(runningId(operationId))
        manager.cancel(runningId(operationId) + 1)
    }

    /**
     * The request code is the operation's running id, so each operation gets its own content
     * PendingIntent; the package restriction keeps the implicit SHOW_OPERATIONS intent inside this
     * app.
     */
    private fun builder(operationId: String, request: OperationRequest) =
        NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle(request.describe(context))
            .setOnlyAlertOnce(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    runningId(operationId),
                    Intent(SHOW_OPERATIONS).setPackage(context.packageName),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                ),
            )

    /** A broadcast of [action] for [operationId] to OperationCommandReceiver. */
    private fun command(operationId: String, action: String): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            (operationId + action).hashCode(),
            Intent(action).setClass(context, OperationCommandReceiver::class.java).putExtra("operationId", operationId),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    /**
     * notify is guarded by areNotificationsEnabled, which also reports false when the notification
     * permission is denied on newer Android.
     */
    @Suppress("MissingPermission")
    private fun post(id: Int, notification: Notification) {
        // When notifications are disabled the post is dropped silently; the foreground
        // notification of foregroundInfo does not pass through here.
        if (manager.areNotificationsEnabled()) manager.notify(id, notification)
    }

    /**
     * Parsed as (hashCode and 0x3fffffff) shl 1, the id is always even and non-negative: a hash of
     * -1 gives 0x3fffffff, shifted to 0x7ffffffe, so the paused id 0x7fffffff still fits without
     * overflow.
     */
    private fun runningId(operationId: String) = operationId.hashCode() and 0x3fffffff shl 1

    /**
     * The three action strings are the intent actions OperationCommandReceiver gets, and they also
     * feed the per-action request codes of command.
     */
    private companion object {
        const val CHANNEL = "operations"
        const val SHOW_OPERATIONS = "org.obdelix.eksiengelplus.SHOW_OPERATIONS"
        const val PAUSE = "org.obdelix.eksiengelplus.PAUSE"
        const val STOP = "org.obdelix.eksiengelplus.STOP"
        const val RESUME = "org.obdelix.eksiengelplus.RESUME"
    }
}
