package org.obdelix.eksiengelplus.ops.engine

/**
 * Internal control-flow signal thrown to unwind in-flight work when a stop
 * is requested.
 */
internal class StopSignal : RuntimeException("stop requested")
