/*
 * Ties each bulk user source to its relation-list type.
 */
package org.obdelix.eksiengelplus.model

/** Where the date/bulk filter flow gets its users from; [relationList] is null when no relation list is used. */
enum class DateBulkSource(val relationList: TargetType?) {
    BLOCKED_USERS(TargetType.USER),
    MUTED_USERS(TargetType.MUTE),
    /**
     * Only this source has no relation list.
     */
    AUTHOR_LIST(null)
}
