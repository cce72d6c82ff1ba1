/*
 * The persisted part of a pacer: the earliest wall-clock time at which its next permit may be
 * handed out.
 */
package org.obdelix.eksiengelplus.ops.engine

import kotlinx.serialization.Serializable

@Serializable
data class PacerSnapshot(
    /** No permit is given before this wall-clock time (epoch millis). */
    val nextAtMs: Long = 0L,
)
