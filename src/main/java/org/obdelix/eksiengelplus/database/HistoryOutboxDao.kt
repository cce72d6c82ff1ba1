/*
 * Room access to history_outbox: adding events (a repeated eventUuid is skipped), reading the
 * oldest ones for a push, and deleting pushed or dropped events.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface HistoryOutboxDao {
    /** Returns the new row id, or -1 when the eventUuid is already stored. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun add(row: HistoryOutboxEntity): Long

    /** Oldest events first. */
    @Query("SELECT * FROM history_outbox ORDER BY id ASC LIMIT :limit")
    suspend fun pending(limit: Int): List<HistoryOutboxEntity>

    @Query("DELETE FROM history_outbox WHERE id IN (:ids)")
    suspend fun remove(ids: List<Long>)

    @Query("DELETE FROM history_outbox")
    suspend fun clear()
}
