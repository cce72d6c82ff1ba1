package org.obdelix.eksiengelplus.feature.lists

/**
 * Result of a list sync.
 */
internal sealed interface SyncOutcome {

    /** Finished normally. */
    data class Completed(val seen: Int, val pruned: Int) : SyncOutcome

    /** Stopped before finishing. */
    data class Stopped(val seen: Int) : SyncOutcome

    /** Ended by a failure mid-sync. */
    data class Failed(val seen: Int, val cause: Throwable) : SyncOutcome

    /** Session was lost mid-sync. */
    data object SessionLost : SyncOutcome
}
