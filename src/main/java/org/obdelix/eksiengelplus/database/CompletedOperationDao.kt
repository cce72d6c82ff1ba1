/*
 * Room access to the completed_operations log: ignoring inserts, newest-first reads, and trimming
 * the table down to a row cap.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CompletedOperationDao {

    /**
     * Returns the new row id, or -1 when a conflict makes Room ignore the insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(row: CompletedOperationEntity): Long

    @Query("SELECT * FROM completed_operations ORDER BY completedAt DESC LIMIT :limit")
    fun recent(limit: Int = 1000): Flow<List<CompletedOperationEntity>>

    /** Poster med taskId sedan `since`, nyast först. */
    @Query("SELECT * FROM completed_operations WHERE taskId IS NOT NULL AND completedAt >= :since ORDER BY completedAt DESC")
    suspend fun recentWithTaskIds(since: Long): List<CompletedOperationEntity>

    /**
     * Keeps the newest keep rows by completedAt and deletes the rest, returning how many were
     * removed; with 1005 rows and keep 1000, the 5 oldest go.
     */
    @Query(
        """
        DELETE FROM completed_operations
        WHERE id NOT IN (SELECT id FROM completed_operations ORDER BY completedAt DESC LIMIT :keep)
        """
    )
    suspend fun trim(keep: Int = 1000): Int
}
