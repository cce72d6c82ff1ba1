package org.obdelix.eksiengelplus.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Singleton (id = 0) sync cursor and retry state. */
@Entity(tableName = "history_sync_state")
data class HistorySyncStateEntity(
    @PrimaryKey val id: Int = 0,
    val cursor: Long = 0,
    val failures: Int = 0,
    val backoffUntil: Long = 0,
    val lastSyncAt: Long = 0,
    val droppedEvents: Long = 0,
)
