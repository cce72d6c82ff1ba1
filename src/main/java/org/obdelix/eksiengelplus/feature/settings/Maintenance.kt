/*
 * The settings screen's storage section: database and registration-date cache sizes, clearing the
 * cache, and clearing all data, which is refused while an operation has not ended. SettingsModule
 * binds each step to the database; every step runs on the IO dispatcher.
 */
package org.obdelix.eksiengelplus.feature.settings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Depolama bakımı. [retentionMs] is how long a cached registration date stays fresh; older rows
 * count as expired.
 */
class Maintenance(
    private val liveCount: suspend () -> Int,
    private val regDateCount: suspend () -> Int,
    private val regDateExpired: suspend (cutoff: Long) -> Int,
    private val dbSizeBytes: suspend () -> Long,
    private val clearRegDates: suspend () -> Unit,
    private val clearAll: suspend () -> Unit,
    private val retentionMs: Long,
) {
    /** Sizes shown in the storage section. */
    data class Stats(
        val dbSizeBytes: Long,
        val regDateCount: Int,
        val regDateExpired: Int,
    )

    suspend fun stats(): Stats = withContext(Dispatchers.IO) {
        Stats(
            dbSizeBytes = dbSizeBytes(),
            regDateCount = regDateCount(),
            regDateExpired = regDateExpired(System.currentTimeMillis() - retentionMs),
        )
    }

    /** Empties the registration-date cache. */
    suspend fun clearCache() = withContext(Dispatchers.IO) { clearRegDates() }

    /** Empties every table; returns false, clearing nothing, while an operation has not ended. */
    suspend fun clearAllData(): Boolean = withContext(Dispatchers.IO) {
        if (liveCount() > 0) return@withContext false
        clearAll()
        true
    }
}
