/*
 * Room DAO for the sync-state row: upsert writes whatever id it is given, while get reads only the
 * row with id 0.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface HistorySyncStateDao {
    @Upsert
    suspend fun upsert(row: HistorySyncStateEntity)

    @Query("SELECT * FROM history_sync_state WHERE id = 0")
    suspend fun get(): HistorySyncStateEntity?
}
