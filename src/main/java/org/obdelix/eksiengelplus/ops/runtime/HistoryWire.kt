/*
 * Translates app targets, modes and checkpoint states into the backend's history strings, and
 * merges status reports so that a record only moves forward. merge and statusOf share the status
 * constants, and TERMINAL together with LOST decides which values can no longer change.
 */
package org.obdelix.eksiengelplus.ops.runtime

import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.TargetType

/**
 * Backend history ↔ app-İşlem bridge. Backend `kind`s BLOCK/TITLE_BLOCK/MUTE/FOLLOW map
 * from [TargetType]; backend `direction` ADD/REMOVE maps from [BanMode]. Pure mapping/merge
 * rules live here.
 */
object HistoryWire {
    const val QUEUED = "QUEUED"
    const val RUNNING = "RUNNING"
    const val STOPPED = "STOPPED"
    const val DONE = "DONE"
    const val FAILED = "FAILED"
    const val CANCELLED = "CANCELLED"
    /** Synthetic status that, like a terminal one, is never overwritten by [merge]. */
    const val LOST = "LOST"

    /**
     * Statuses that end an operation; merge returns them unchanged whatever arrives.
     */
    val TERMINAL = setOf(DONE, FAILED, CANCELLED, STOPPED)

    fun kind(targetType: TargetType): String = when (targetType) {
        TargetType.USER -> "BLOCK"
        TargetType.TITLE -> "TITLE_BLOCK"
        TargetType.MUTE -> "MUTE"
        TargetType.FOLLOW -> "FOLLOW"
    }

    /**
     * Every mode except UNDOBAN counts as ADD.
     */
    fun direction(mode: BanMode): String =
        if (mode == BanMode.UNDOBAN) "REMOVE" else "ADD"

    /** Higher wins; on equal rank the current value stays. */
    private val RANK = mapOf(
        QUEUED to 0, RUNNING to 1, DONE to 2, FAILED to 2, CANCELLED to 2, STOPPED to 2,
    )

    /**
     * Deterministic merge. Pins (a terminal status, or LOST) are immutable: once set they
     * are never overwritten. Otherwise the incoming status wins only if it ranks higher.
     */
    fun merge(current: String?, incoming: String): String {
        // With no prior status, the first report is taken as is.
        if (current == null) return incoming
        if (current in TERMINAL || current == LOST) return current
        // Statuses missing from RANK, LOST included, count as 0. For example, RUNNING (1) with
        // incoming QUEUED (0) stays RUNNING, while QUEUED with incoming DONE (2) becomes DONE.
        return if ((RANK[incoming] ?: 0) > (RANK[current] ?: 0)) incoming else current
    }

    /** Map an app-İşlem checkpoint state onto the coarse backend status enum. */
    fun statusOf(state: String): String = when (state) {
        "COMPLETED" -> DONE
        "INTERRUPTED" -> FAILED
        "IDLE" -> QUEUED
        "STOPPING", "STOPPED" -> STOPPED
        else -> RUNNING
    }
}
