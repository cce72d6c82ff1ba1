package org.obdelix.eksiengelplus.ops.runtime

import org.obdelix.eksiengelplus.ops.engine.OperationRequest

/**
 * A queued submission: the task id and its decoded request.
 */
data class QueuedRun(
    val taskId: String,
    val request: OperationRequest,
)
