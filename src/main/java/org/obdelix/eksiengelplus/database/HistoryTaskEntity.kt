/*
 * Defines the Room table history_task, with one row per task keyed by taskId that records
 * planned, performed and successful counts.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The createdAt index lets queries filter or sort by creation time without scanning the whole
 * table.
 */
@Entity(
    tableName = "history_task",
    indices = [
        Index(value = ["createdAt"])
    ]
)
data class HistoryTaskEntity(
    @PrimaryKey val taskId: String,
    val epoch: Int,
    val status: String,
    val banSourcePk: Int,
    val banModePk: Int,
    val description: String,
    val requestJson: String?,
    val actorId: Long?,
    val planned: Int,
    val performed: Int,
    val successful: Int,
    val createdAt: Long,
    val cancelRequested: Boolean = false,
    val pushed: Boolean = false
)
