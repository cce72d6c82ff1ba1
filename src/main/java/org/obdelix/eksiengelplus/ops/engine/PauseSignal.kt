package org.obdelix.eksiengelplus.ops.engine

/**
 * Internal control-flow signal thrown to unwind in-flight work when a pause
 * is requested.
 */
internal class PauseSignal : RuntimeException("pause requested")
