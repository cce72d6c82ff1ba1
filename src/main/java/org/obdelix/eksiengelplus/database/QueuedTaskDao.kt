/*
 * Room access to queued_tasks: appending with the next sequence number, reading in sequence order
 * (once, as a Flow, or only the head) and removing one task by id.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface QueuedTaskDao {
    /** Returns the new row id. */
    @Insert
    suspend fun enqueue(row: QueuedTaskEntity): Long

    /** The highest seq in the table, 0 when it is empty. */
    @Query("SELECT COALESCE(MAX(seq), 0) FROM queued_tasks")
    suspend fun maxSeq(): Long

    @Query("SELECT * FROM queued_tasks ORDER BY seq ASC")
    fun observeAll(): Flow<List<QueuedTaskEntity>>

    @Query("SELECT * FROM queued_tasks ORDER BY seq ASC")
    suspend fun all(): List<QueuedTaskEntity>

    /** The task that runs next, or null when nothing is queued. */
    @Query("SELECT * FROM queued_tasks ORDER BY seq ASC LIMIT 1")
    suspend fun first(): QueuedTaskEntity?

    @Query("DELETE FROM queued_tasks WHERE id = :id")
    suspend fun remove(id: Long)
}
