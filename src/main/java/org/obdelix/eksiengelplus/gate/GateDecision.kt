/*
 * The four outcomes of Gate.evaluate. Only UpdateRequired and Revoked block, and GateActivity uses
 * blocks to decide whether it may close.
 */
package org.obdelix.eksiengelplus.gate

sealed interface GateDecision {
    val blocks: Boolean
        get() = this is UpdateRequired || this is Revoked

    /** Below the enforced minimum. [sinceMs] is the monotonic time the obligation began, which can
     * be the past when an operator restated obligations already in force. */
    data class UpdateRequired(val minimum: Int, val sinceMs: Long) : GateDecision

    /** The exact build that was shipped is no longer allowed to run, as opposed to old ones. */
    data class Revoked(val versionCode: Int, val sinceMs: Long) : GateDecision

    /** Nothing is forced yet, but a newer build exists. */
    data class UpdateAvailable(val latest: Int) : GateDecision

    /**
     * The build meets the minimum, is not revoked and is not older than the latest.
     */
    data object Allow : GateDecision
}
