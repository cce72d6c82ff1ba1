/*
 * Stores one row per user on a relation list. The composite key (listType, userId) lets one user
 * appear once in each list type.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Entity
import org.obdelix.eksiengelplus.model.ListType

@Entity(tableName = "relation_users", primaryKeys = ["listType", "userId"])
data class RelationUserEntity(
    val listType: ListType,
    val userId: Long,
    val nick: String,
    val addedAt: Long,
    val lastSeenAt: Long,
    val registrationDate: Long? = null,
    val isFollowCurrentUser: Boolean? = null,
    val isBuddy: Boolean? = null,
)
