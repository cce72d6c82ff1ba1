/*
 * Defines a yes-or-no check, polled through blocks(), that holds runs back.
 */
package org.obdelix.eksiengelplus.ops.runtime

/**
 * A condition that, while it holds, blocks runs from proceeding.
 */
interface RunGate {
    fun blocks(): Boolean
}
