/*
 * Room table of telemetry reports waiting for delivery: what kind of report, its JSON body and the
 * earliest time it may be sent.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One pending report; an id of 0 lets Room assign one. */
@Entity(tableName = "telemetry_outbox")
data class TelemetryOutboxEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val kind: String,
    val payloadJson: String,
    val deliverAt: Long,
)
