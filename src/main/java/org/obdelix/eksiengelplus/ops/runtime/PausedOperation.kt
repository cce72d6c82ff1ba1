package org.obdelix.eksiengelplus.ops.runtime

import org.obdelix.eksiengelplus.ops.engine.OperationRequest

/**
 * A paused run: its operation id and the request it was running.
 */
data class PausedOperation(
    val operationId: String,
    val request: OperationRequest,
)
