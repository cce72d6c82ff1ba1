/*
 * Room table logging each finished operation run with its request, counts and times; the unique
 * taskId index lets a repeated log of the same run be ignored.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One finished run. [stopped] is true when the user stopped it before the end; [taskId] is null
 * for runs without a task id.
 */
@Entity(
    tableName = "completed_operations",
    indices = [Index(value = ["taskId"], unique = true)],
)
data class CompletedOperationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val taskId: String?,
    val requestJson: String,
    val stopped: Boolean,
    val processed: Int,
    val successful: Int,
    val failed: Int,
    val startedAt: Long,
    val completedAt: Long,
)
