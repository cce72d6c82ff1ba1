/*
 * Holds the latest command per operation id in a concurrent map for workers to poll; a STOP stays
 * until clear removes the entry.
 */
package org.obdelix.eksiengelplus.ops.runtime

import java.util.concurrent.ConcurrentHashMap

/**
 * In-memory command bus.
 *
 * STOP is sticky: once posted it can never be overwritten by PAUSE.
 */
class InMemoryCommandBus : OperationCommandBus {
    private val commands = ConcurrentHashMap<String, OperationCommand>()

    override fun post(operationId: String, command: OperationCommand) {
        // compute runs atomically per key, so a racing PAUSE cannot replace STOP.
        commands.compute(operationId) { _, existing ->
            if (existing == OperationCommand.STOP) existing else command
        }
    }

    override fun peek(operationId: String): OperationCommand? = commands[operationId]

    override fun clear(operationId: String) {
        commands.remove(operationId)
    }
}
