/*
 * Defines a Room table row for a queued task: a sequence number, integer keys, a JSON payload, a
 * status text and an enqueue time.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The indexes let queries filter by banModePk or status without scanning the whole table.
 */
@Entity(
        tableName = "queued_tasks",
        indices = [Index(value = ["banModePk"]), Index(value = ["status"])]
)
/**
 * An id of 0 lets Room assign the next key on insert.
 */
data class QueuedTaskEntity(
        @PrimaryKey(autoGenerate = true) val id: Long = 0,
        val seq: Long,
        val banSourcePk: Int,
        val banModePk: Int,
        val targetTypePk: Int?,
        val clickSourcePk: Int?,
        val payloadJson: String,
        val status: String,
        val enqueuedAt: Long,
        val taskId: String? = null,
)
