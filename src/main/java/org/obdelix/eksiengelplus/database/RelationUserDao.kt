/*
 * Room access to relation_users, the local copy of the account's relation lists: adding users a
 * sync saw for the first time, stamping users seen again, pruning users a full sync no longer saw,
 * and reading one list or its size.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.obdelix.eksiengelplus.model.ListType

@Dao
interface RelationUserDao {
    /** Rows already on their list are skipped, so their addedAt stays. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertNew(rows: List<RelationUserEntity>)

    /** Updates what a sync page tells about a user already on the list. */
    @Query(
        "UPDATE relation_users SET nick = :nick, lastSeenAt = :seenAt, " +
            "isFollowCurrentUser = :isFollowCurrentUser, isBuddy = :isBuddy " +
            "WHERE listType = :listType AND userId = :userId"
    )
    suspend fun markSeen(
        listType: ListType,
        userId: Long,
        nick: String,
        seenAt: Long,
        isFollowCurrentUser: Boolean?,
        isBuddy: Boolean?,
    )

    /** Deletes the list's users last seen before [before] and returns how many went. */
    @Query("DELETE FROM relation_users WHERE listType = :listType AND lastSeenAt < :before")
    suspend fun pruneStale(listType: ListType, before: Long): Int

    @Query("SELECT * FROM relation_users WHERE listType = :listType ORDER BY nick COLLATE NOCASE ASC")
    suspend fun users(listType: ListType): List<RelationUserEntity>

    @Query("SELECT COUNT(*) FROM relation_users WHERE listType = :listType")
    fun count(listType: ListType): Flow<Int>
}
