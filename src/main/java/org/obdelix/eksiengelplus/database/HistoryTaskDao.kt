/*
 * Room DAO over history_tasks keyed by taskId: single-row upsert, lookup and delete, full listing
 * and clearing, plus a bounded query for tasks not yet pushed.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface HistoryTaskDao {
    @Upsert
    suspend fun upsert(row: HistoryTaskEntity)

    /**
     * Returns null when no row has this taskId.
     */
    @Query("SELECT * FROM history_tasks WHERE taskId = :taskId")
    suspend fun get(taskId: String): HistoryTaskEntity?

    @Query("DELETE FROM history_tasks WHERE taskId = :taskId")
    suspend fun remove(taskId: String)

    /**
     * Loads every row at once, with no limit or ordering.
     */
    @Query("SELECT * FROM history_tasks")
    suspend fun all(): List<HistoryTaskEntity>

    @Query("DELETE FROM history_tasks")
    suspend fun clear()

    /** Oldest don't-remove tasks not pushed yet, first. */
    @Query("SELECT * FROM history_tasks WHERE dontRemove = 1 AND pushedAt IS NULL ORDER BY combinedMs ASC LIMIT :limit")
    suspend fun unpushed(limit: Int): List<HistoryTaskEntity>
}
