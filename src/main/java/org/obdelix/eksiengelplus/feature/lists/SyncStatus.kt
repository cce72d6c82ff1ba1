/*
 * Models the live sync state as idle, queued, or running with optional progress.
 */
package org.obdelix.eksiengelplus.feature.lists

/** Live state of list sync. */
internal sealed interface SyncStatus {
    /**
     * Queued and Running both count as active.
     */
    val isActive get() = this !is Idle

    data object Idle : SyncStatus

    /** Waiting to start; progress unknown. */
    data object Queued : SyncStatus

    data class Running(val progress: SyncProgress?) : SyncStatus
}
