/*
 * The shape shared by the enums that are stored and sent by a stable numeric key.
 */
package org.obdelix.eksiengelplus.model

/** An enum value with a stable numeric key that outlives renames and reordering. */
interface HasPk {
    val pk: Int
}
