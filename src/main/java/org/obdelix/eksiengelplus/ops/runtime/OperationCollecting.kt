/*
 * Publishes per-operation counts of items found as one observable map, replaced whole on each
 * update so collectors get a new snapshot.
 */
package org.obdelix.eksiengelplus.ops.runtime

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * In-memory discovery-phase progress: number of items found per operation id.
 */
class OperationCollecting {
    private val _found = MutableStateFlow<Map<String, Int>>(emptyMap())
    val found: StateFlow<Map<String, Int>> = _found.asStateFlow()

    fun set(operationId: String, found: Int) {
        // Overwrites any earlier count for this id.
        _found.update { it + (operationId to found) }
    }

    fun clear(operationId: String) {
        _found.update { it - operationId }
    }
}
