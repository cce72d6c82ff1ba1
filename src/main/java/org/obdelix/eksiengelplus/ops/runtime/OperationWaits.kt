/*
 * Keeps a remaining wait in milliseconds for each operation and exposes it as a read-only state
 * flow.
 */
package org.obdelix.eksiengelplus.ops.runtime

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class OperationWaits {
    private val _remaining = MutableStateFlow<Map<String, Long>>(emptyMap())
    val remaining: StateFlow<Map<String, Long>> = _remaining.asStateFlow()

    fun set(operationId: String, remainingMs: Long) {
        // A new map is assigned so collectors see the change, and setting an existing id replaces
        // its old value.
        _remaining.update { it + (operationId to remainingMs) }
    }

    fun clear(operationId: String) {
        _remaining.update { it - operationId }
    }
}
