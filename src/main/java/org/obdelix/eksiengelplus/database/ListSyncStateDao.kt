/*
 * Room access for list_sync_state, which holds at most one row per ListType because listType is
 * the primary key. Reads come as a one-shot suspend call or as a Flow.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.obdelix.eksiengelplus.model.ListType

@Dao
interface ListSyncStateDao {
    /**
     * Emits null while no row exists for the type, and emits again whenever the table changes.
     */
    @Query("SELECT * FROM list_sync_state WHERE listType = :listType")
    fun observe(listType: ListType): Flow<ListSyncStateEntity?>

    /**
     * Returns null when no state has been saved for the type.
     */
    @Query("SELECT * FROM list_sync_state WHERE listType = :listType")
    suspend fun get(listType: ListType): ListSyncStateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(state: ListSyncStateEntity)
}
