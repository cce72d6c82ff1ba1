/*
 * Room access for operation_checkpoints, whose rows are keyed by id and carry a state string, live
 * progress counters and an optional work-request claim. upsert writes whole rows. The UPDATE
 * queries then change only the columns they name, leave the rest as they are, and affect nothing
 * when no row has that id.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OperationCheckpointDao {
    @Query("SELECT * FROM operation_checkpoints")
    suspend fun all(): List<OperationCheckpointEntity>

    @Query("SELECT * FROM operation_checkpoints ORDER BY at ASC")
    fun observeAll(): Flow<List<OperationCheckpointEntity>>

    /**
     * Counts rows whose progress column is still NULL.
     */
    @Query("SELECT COUNT(*) FROM operation_checkpoints WHERE progress IS NULL")
    suspend fun liveCount(): Int

    /**
     * All progress columns change in one statement, so readers never see values mixed from two
     * updates.
     */
    @Query(
        "UPDATE operation_checkpoints SET progress = :processed, total = :total, " +
            "liveSuccessful = :successful, liveFailed = :failed, progressAt = :at WHERE id = :id"
    )
    suspend fun setLiveProgress(
        id: String,
        processed: Int,
        total: Int,
        successful: Int,
        failed: Int,
        at: Long
    )

    @Query("SELECT * FROM operation_checkpoints WHERE id = :id")
    suspend fun get(id: String): OperationCheckpointEntity?

    @Query("SELECT * FROM operation_checkpoints WHERE claimedWorkRequestId = :workRequestId LIMIT 1")
    suspend fun claimedBy(workRequestId: String): OperationCheckpointEntity?

    @Query("UPDATE operation_checkpoints SET claimedWorkRequestId = :workRequestId, claimedAt = :at WHERE id = :id")
    suspend fun claim(id: String, workRequestId: String, at: Long)

    @Query("SELECT * FROM operation_checkpoints WHERE state = :state")
    suspend fun withState(state: String): List<OperationCheckpointEntity>

    @Query("SELECT COUNT(*) FROM operation_checkpoints WHERE state = :state")
    fun countWithState(state: String): Flow<Int>

    /**
     * REPLACE swaps out an existing row whole, so the claim and progress columns take the passed
     * object's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(cp: OperationCheckpointEntity)

    /**
     * Also updates at, which is the column observeAll orders by.
     */
    @Query("UPDATE operation_checkpoints SET state = :state, at = :at WHERE id = :id")
    suspend fun setState(id: String, state: String, at: Long)

    @Query("DELETE FROM operation_checkpoints WHERE id = :id")
    suspend fun remove(id: String)
}
