/*
 * ListSyncStore over the Room tables list_sync_state (cursor and partial flag per list) and
 * relation_users (the members of each list).
 */
package org.obdelix.eksiengelplus.feature.lists

import javax.inject.Inject
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.model.ListType

/**
 * Keeps list sync results in [db].
 */
internal class RoomListSyncStore @Inject constructor(
    private val db: EksiDatabase,
) : ListSyncStore {

    override suspend fun cursor(listType: ListType): Int =
        TODO("Lists and the author list: ListsActivity, list sync, bulk actions, AuthorListActivity")

    override suspend fun markSeen(listType: ListType, users: List<SeenUser>, seenAt: Long): Unit =
        TODO("Lists and the author list: ListsActivity, list sync, bulk actions, AuthorListActivity")

    override suspend fun advance(listType: ListType, resumeAtPage: Int, finishedAt: Long): Unit =
        TODO("Lists and the author list: ListsActivity, list sync, bulk actions, AuthorListActivity")

    override suspend fun finishPartial(listType: ListType, resumeAtPage: Int, finishedAt: Long): Unit =
        TODO("Lists and the author list: ListsActivity, list sync, bulk actions, AuthorListActivity")

    override suspend fun finishComplete(listType: ListType, finishedAt: Long): Unit =
        TODO("Lists and the author list: ListsActivity, list sync, bulk actions, AuthorListActivity")

    override suspend fun pruneStale(listType: ListType, seenBefore: Long): Int =
        TODO("Lists and the author list: ListsActivity, list sync, bulk actions, AuthorListActivity")
}
