/*
 * Crawls one list page by page from a relation source into a sync store, resuming from a stored
 * cursor. Each page's users are stamped as seen with the run's start time, progress is reported,
 * and the next page is saved as the cursor while pages remain. Stops and failures end the run
 * partially with the cursor kept; a full run from page 1 also prunes unseen users.
 */
package org.obdelix.eksiengelplus.feature.lists

import org.obdelix.eksiengelplus.eksi.client.SessionExpiredException
import org.obdelix.eksiengelplus.model.ListType

/**
 * Orchestrates a full crawl of one list, calling the injected source and store directly.
 *
 * Pagination ends when the source reports the last page.
 */
internal class ListSyncer(
    private val source: RelationSource,
    private val store: ListSyncStore,
    private val now: () -> Long = System::currentTimeMillis,
) {
    private companion object {
        /** Pages are indexed from 1. */
        const val FIRST_PAGE = 1
    }

    suspend fun sync(
        listType: ListType,
        onProgress: suspend (SyncProgress) -> Unit = {},
        shouldStop: () -> Boolean = { false },
    ): SyncOutcome {
        // Taken once before any fetch, so every page in this run gets the same seen stamp that
        // pruning later compares against.
        val runStartedAt = now()
        // coerceAtLeast guards against a stored cursor below FIRST_PAGE
        val startPage = store.cursor(listType).coerceAtLeast(FIRST_PAGE)
        // A stored cursor of 0 becomes page 1 and counts as a fresh run; a cursor of 3 resumes at
        // page 3.
        val isResuming = startPage > FIRST_PAGE
        var currentPage = startPage
        var cumulativeUsers = 0
        try {
            // A null nick ends the run before any store write, so the cursor stays as it was.
            val ownNick = source.ownNick() ?: return SyncOutcome.SessionLost
            while (true) {
                // Checked before each fetch, so the saved cursor is the next page not yet fetched.
                if (shouldStop()) {
                    store.finishPartial(listType, resumeAtPage = currentPage, finishedAt = now())
                    return SyncOutcome.Stopped(cumulativeUsers)
                }
                val page = source.page(listType, ownNick, currentPage)
                store.markSeen(listType, page.users, runStartedAt)
                cumulativeUsers += page.users.size
                onProgress(SyncProgress(page = currentPage, seen = cumulativeUsers))
                // Only persist an intermediate in-run cursor when another page remains.
                currentPage++
                if (page.isLast) break
                // After page 2 is fetched and is not last, the cursor saved here is 3.
                store.advance(listType, resumeAtPage = currentPage, finishedAt = now())
            }
        } catch (_: SessionExpiredException) {
            // This handler comes before the general one, so a matching expired session reports
            // SessionLost rather than Failed.
            store.finishPartial(listType, resumeAtPage = currentPage, finishedAt = now())
            return SyncOutcome.SessionLost
        } catch (exception: Exception) {
            // partial progress is preserved here instead of discarded - the next run
            // resumes from `currentPage` rather than starting over
            store.finishPartial(listType, resumeAtPage = currentPage, finishedAt = now())
            return SyncOutcome.Failed(cumulativeUsers, exception)
        }
        // Skip pruning entirely when this run resumed a partially-crawled snapshot:
        // pages below startPage were not re-seen in this run, so their rows would
        // wrongly look stale to a `lastSeenAt < runStartedAt` prune.
        val pruned = if (isResuming) 0 else store.pruneStale(listType, runStartedAt)
        // Reached only after a page reports itself last and breaks the loop.
        store.finishComplete(listType, finishedAt = now())
        return SyncOutcome.Completed(seen = cumulativeUsers, pruned = pruned)
    }
}
