/*
 * Keeps the latest pacer snapshot in a field, so load returns null until save runs.
 */
package org.obdelix.eksiengelplus.ops.engine

/** Volatile [PacerState]: the snapshot is kept in memory only. */
class InMemoryPacerState : PacerState {
    private var snapshot: PacerSnapshot? = null

    override fun load(): PacerSnapshot? = snapshot

    override fun save(snapshot: PacerSnapshot) {
        this.snapshot = snapshot
    }
}
