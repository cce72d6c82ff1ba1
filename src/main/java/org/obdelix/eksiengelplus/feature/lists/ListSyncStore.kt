/*
 * Where list sync keeps its results: the users seen per list and each list's sync state (the page
 * to resume at, whether the copy is partial, when it was refreshed).
 */
package org.obdelix.eksiengelplus.feature.lists

import org.obdelix.eksiengelplus.model.ListType

/**
 * Storage behind [ListSyncer]; pages are counted from 1.
 */
internal interface ListSyncStore {

    /** The page a sync of [listType] starts at: the saved resume page, or 1 when none is saved. */
    suspend fun cursor(listType: ListType): Int

    /** Stores [users] as members of [listType], stamped as seen at [seenAt]. */
    suspend fun markSeen(listType: ListType, users: List<SeenUser>, seenAt: Long)

    /** Saves [resumeAtPage] as the cursor of a run that is still going. */
    suspend fun advance(listType: ListType, resumeAtPage: Int, finishedAt: Long)

    /** Ends a run early: the list stays partial and the next run resumes at [resumeAtPage]. */
    suspend fun finishPartial(listType: ListType, resumeAtPage: Int, finishedAt: Long)

    /** Ends a run that reached the last page: the list is whole and the cursor starts over. */
    suspend fun finishComplete(listType: ListType, finishedAt: Long)

    /** Removes the members of [listType] last seen before [seenBefore]; returns how many. */
    suspend fun pruneStale(listType: ListType, seenBefore: Long): Int
}
