package org.obdelix.eksiengelplus.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** History-sync outbox row. */
@Entity(
    tableName = "history_outbox",
    indices = [Index(value = ["eventUuid"], unique = true)],
)
data class HistoryOutboxEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val eventUuid: String,
    val taskId: String?,
    val kind: String,
    val direction: String,
    val result: String,
    val actorId: Long,
    val actorNick: String?,
    val targetId: Long,
    val targetNick: String?,
    val occurredAt: Long,
)
