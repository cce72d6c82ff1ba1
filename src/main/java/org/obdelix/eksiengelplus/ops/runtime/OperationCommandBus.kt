/*
 * Contract for passing pause and stop requests to an operation's worker, keyed by id.
 */
package org.obdelix.eksiengelplus.ops.runtime

/**
 * Pause/stop command channel per operation id.
 */
interface OperationCommandBus {
    fun post(operationId: String, command: OperationCommand)
    fun peek(operationId: String): OperationCommand?
    fun clear(operationId: String)
}
