/*
 * Names the account's own relation lists and ties each to the relation it holds. Room stores the
 * value by name.
 */
package org.obdelix.eksiengelplus.model

/** One of the logged-in user's relation lists; [targetType] is the relation its entries have. */
enum class ListType(val targetType: TargetType) {
    /** Users the account blocks. */
    BLOCKED(TargetType.USER),

    /** Users the account mutes. */
    MUTED(TargetType.MUTE),

    /** Users the account follows. */
    FOLLOWED(TargetType.FOLLOW),

    /** Titles the account blocks. */
    TITLE_BANNED(TargetType.TITLE),
}
