package org.obdelix.eksiengelplus.ops.runtime

/**
 * Control verbs delivered to a running operation worker.
 */
enum class OperationCommand { PAUSE, STOP }
