/*
 * Declares the queries on the remote_task table. upsert replaces a row by taskId, observeAll
 * re-emits every row newest update first, and remove and clear delete rows.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface RemoteTaskDao {
    @Upsert
    suspend fun upsert(row: RemoteTaskEntity)

    @Query("SELECT * FROM remote_task ORDER BY updatedAt DESC")
    fun observeAll(): Flow<List<RemoteTaskEntity>>

    @Query("DELETE FROM remote_task WHERE taskId = :taskId")
    suspend fun remove(taskId: String)

    @Query("DELETE FROM remote_task")
    suspend fun clear()
}
