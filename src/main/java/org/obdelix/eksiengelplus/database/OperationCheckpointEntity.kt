/*
 * Room table of operations that have started and not yet been logged as finished: state, request,
 * resume cursor, live progress counters, foreground time used and the work request that claimed
 * the row.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One operation's checkpoint, keyed by [operationId] (column `id`). [processed], [successful] and
 * [failed] are the live counters (columns `progress`, `liveSuccessful`, `liveFailed`) that
 * OperationCheckpointDao.setLiveProgress writes; [at] is the time of the last state change.
 */
@Entity(tableName = "operation_checkpoints")
data class OperationCheckpointEntity(
    @PrimaryKey @ColumnInfo(name = "id") val operationId: String,
    val state: String,
    val requestJson: String,
    /** The serialized OperationCursor to resume from; null until the first checkpoint. */
    val cursorJson: String? = null,
    val startedAt: Long,
    val at: Long,
    @ColumnInfo(name = "progress") val processed: Int = 0,
    val total: Int = 0,
    @ColumnInfo(name = "liveSuccessful") val successful: Int = 0,
    @ColumnInfo(name = "liveFailed") val failed: Int = 0,
    val progressAt: Long? = null,
    /** Foreground time already spent, carried into a resumed run. */
    val fgsMillisUsed: Long = 0,
    val claimedWorkRequestId: String? = null,
    val claimedAt: Long? = null,
)
