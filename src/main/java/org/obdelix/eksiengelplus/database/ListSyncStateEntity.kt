/*
 * Stores sync progress for each ListType: the page cursor, whether the fetch is partial, and
 * refresh timestamps.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.obdelix.eksiengelplus.model.ListType

@Entity(tableName = "list_sync_state")
data class ListSyncStateEntity(
    @PrimaryKey val listType: ListType,
    val cursorPage: Int,
    val isPartial: Boolean,
    val lastFullRefreshAt: Long?,
    val updatedAt: Long
)
