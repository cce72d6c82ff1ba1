package org.obdelix.eksiengelplus.feature.lists

/**
 * Information about a seen user.
 *
 * @property isFollowCurrentUser `true` if this user follows the current session; `null` if
 *                           unknown.
 * @property isBuddy         `true` if this user is a buddy of the current session; `null`
 *                           if unknown.
 */
internal data class SeenUser(
    val id: Long,
    val nick: String,
    val isFollowCurrentUser: Boolean? = null,
    val isBuddy: Boolean? = null,
)
