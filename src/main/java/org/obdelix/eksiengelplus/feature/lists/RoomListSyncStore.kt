/*
 * ListSyncStore over the Room tables list_sync_state (cursor and partial flag per list) and
 * relation_users (the members of each list).
 */
package org.obdelix.eksiengelplus.feature.lists

import androidx.room.withTransaction
import javax.inject.Inject
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.database.ListSyncStateEntity
import org.obdelix.eksiengelplus.database.RelationUserEntity
import org.obdelix.eksiengelplus.model.ListType

/**
 * Keeps list sync results in [db]. While a run goes on, and after one that ended early, the list
 * is partial; only a run that reached the last page sets the full-refresh time.
 */
internal class RoomListSyncStore @Inject constructor(
    private val db: EksiDatabase,
) : ListSyncStore {

    override suspend fun cursor(listType: ListType): Int =
        db.listSyncState().get(listType)?.cursorPage ?: 1

    override suspend fun markSeen(listType: ListType, users: List<SeenUser>, seenAt: Long) {
        val dao = db.relationUsers()
        db.withTransaction {
            dao.insertNew(users.map { RelationUserEntity(listType, it.id, it.nick, seenAt, seenAt) })
            users.forEach { dao.markSeen(listType, it.id, it.nick, seenAt, it.isFollowCurrentUser, it.isBuddy) }
        }
    }

    override suspend fun advance(listType: ListType, resumeAtPage: Int, finishedAt: Long) =
        finishPartial(listType, resumeAtPage, finishedAt)

    override suspend fun finishPartial(listType: ListType, resumeAtPage: Int, finishedAt: Long) {
        val last = db.listSyncState().get(listType)?.lastFullRefreshAt
        db.listSyncState().upsert(ListSyncStateEntity(listType, resumeAtPage, true, last, finishedAt))
    }

    override suspend fun finishComplete(listType: ListType, finishedAt: Long) =
        db.listSyncState().upsert(ListSyncStateEntity(listType, 1, false, finishedAt, finishedAt))

    override suspend fun pruneStale(listType: ListType, seenBefore: Long): Int =
        db.relationUsers().pruneStale(listType, seenBefore)
}
