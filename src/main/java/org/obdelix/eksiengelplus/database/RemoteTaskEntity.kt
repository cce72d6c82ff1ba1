/*
 * Persists one remote task's status, progress counts, owner and cancel flag, keyed by taskId.
 * requestJson keeps the raw request text and may be null.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "remote_task")
data class RemoteTaskEntity(
    @PrimaryKey val taskId: String,
    val description: String,
    val status: String,
    val ownerLabel: String,
    val ownerClient: String?,
    val performed: Int,
    val planned: Int,
    val cancelRequested: Boolean,
    /** Ham iş isteği. */
    val requestJson: String?,
    val updatedAt: Long,
)
