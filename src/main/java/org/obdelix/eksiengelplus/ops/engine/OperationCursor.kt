/*
 * Serializable resume point: page and index, plus processed, successful and failed counts,
 * starting at page 1.
 */
package org.obdelix.eksiengelplus.ops.engine

import kotlinx.serialization.Serializable

@Serializable
data class OperationCursor(
    val page: Int = 1,
    val index: Int = 0,
    val processed: Int = 0,
    val successful: Int = 0,
    val failed: Int = 0,
)
