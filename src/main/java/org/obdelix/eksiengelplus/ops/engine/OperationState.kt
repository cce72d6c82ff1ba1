/*
 * The states an operation's checkpoint goes through, stored by name in its state column.
 */
package org.obdelix.eksiengelplus.ops.engine

enum class OperationState {
    /** Written, not yet picked up by a worker. */
    IDLE,
    RUNNING,

    /** A pause was asked for and the run is winding down. */
    PAUSING,
    PAUSED,

    /** Paused because the site session ended. */
    PAUSED_AUTH,

    /** Paused because the foreground budget ran out. */
    PAUSED_BUDGET,

    /** Paused because the network went away. */
    PAUSED_NETWORK,

    /** A stop was asked for and the run is winding down. */
    STOPPING,
    STOPPED,
    COMPLETED,

    /** The run ended without reaching an end state, e.g. the process died. */
    INTERRUPTED,
}
