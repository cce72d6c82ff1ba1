/*
 * What one relation action did to one target, as recorded for history.
 */
package org.obdelix.eksiengelplus.ops.engine

enum class RelationOutcome {
    /** The change was applied. */
    OK,

    /** The target was already in the wanted state. */
    SKIPPED,

    /** The change was given up. */
    FAIL,
}
