/*
 * Queues telemetry rows for delayed delivery. add skips conflicting rows, due returns up to limit
 * rows whose deliverAt has passed in ascending id order, and remove deletes one row by id.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TelemetryOutboxDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun add(row: TelemetryOutboxEntity): Long

    @Query("SELECT * FROM telemetry_outbox WHERE deliverAt <= :now ORDER BY id ASC LIMIT :limit")
    suspend fun due(now: Long, limit: Int = 20): List<TelemetryOutboxEntity>

    @Query("DELETE FROM telemetry_outbox WHERE id = :id")
    suspend fun remove(id: Long)
}
