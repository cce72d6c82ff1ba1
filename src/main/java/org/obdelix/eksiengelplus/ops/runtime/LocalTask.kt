package org.obdelix.eksiengelplus.ops.runtime

/**
 * Local projection of one background İşlem: its id, last known status, the original
 * request and outcome totals.
 */
data class LocalTask(
    val taskId: String,
    val status: String,
    val requestJson: String?,
    val planned: Int,
    val performed: Int,
    val successful: Int,
    val createdAt: Long,
)
