/*
 * Where a pacer keeps its snapshot between runs, so a new run does not start with a burst.
 */
package org.obdelix.eksiengelplus.ops.engine

/** Load and save of the latest [PacerSnapshot]; load is null before the first save. */
interface PacerState {
    fun load(): PacerSnapshot?

    fun save(snapshot: PacerSnapshot)
}
