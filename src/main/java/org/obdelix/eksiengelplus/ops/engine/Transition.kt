/*
 * Pairs a new operation state with whether the checkpoint still needs saving.
 */
package org.obdelix.eksiengelplus.ops.engine

data class Transition(
    val state: OperationState,
    /** Whether the checkpoint has changes that are not yet saved. */
    val checkpointDirty: Boolean = false,
)
