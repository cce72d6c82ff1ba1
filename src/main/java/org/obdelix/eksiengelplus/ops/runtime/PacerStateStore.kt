package org.obdelix.eksiengelplus.ops.runtime

import org.obdelix.eksiengelplus.ops.engine.PacerState

/**
 * Storage for the pacer's [PacerState].
 */
interface PacerStateStore : PacerState
