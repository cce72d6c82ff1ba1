/*
 * Syncs this device's operation history with the history backend: enrolment, pushing task states
 * and outbox events, pulling shared and remote tasks, pairing and device management.
 */
package org.obdelix.eksiengelplus.ops.runtime

import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.datastore.ConfigRepository
import org.obdelix.eksiengelplus.datastore.IdentityRepository

/** History sync for this device, through [HistoryClient]. */
@Singleton
class HistorySync @Inject constructor(
    private val db: EksiDatabase,
    private val configRepository: ConfigRepository,
    private val identityRepository: IdentityRepository,
    private val http: OkHttpClient,
) {
    /** One device linked to the account. */
    data class LinkedDevice(
        val id: String,
        val isCurrent: Boolean,
        val label: String,
        val client: String,
    )

    /** One push and pull; [force] ignores the backoff after failures. */
    suspend fun syncOnce(force: Boolean = false): Unit = TODO(ISSUE)

    /** Asks the device running [taskId] to cancel it. */
    suspend fun cancelRemote(taskId: String): Unit = TODO(ISSUE)

    /** Drops what waits to be sent, as when history sync is turned off. */
    suspend fun dropPending(): Unit = TODO(ISSUE)

    /** Claims a pairing [code] shown on another device. */
    suspend fun pairClaim(code: String): Unit = TODO(ISSUE)

    /** Unlinks device [id]; [isCurrent] when it is this device. */
    suspend fun removeDevice(id: String, isCurrent: Boolean): Unit = TODO(ISSUE)

    /** Deletes the account and its history on the backend. */
    suspend fun deleteAccount(): Unit = TODO(ISSUE)

    private companion object {
        const val ISSUE = "History sync and telemetry: HistorySync, the history backend stand-in, TelemetryWorker"
    }
}
