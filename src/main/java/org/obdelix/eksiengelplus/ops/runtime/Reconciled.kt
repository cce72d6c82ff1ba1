package org.obdelix.eksiengelplus.ops.runtime

import org.obdelix.eksiengelplus.database.HistoryTaskEntity

/**
 * Merge result: full rows to upsert and task ids to drop from the mirror.
 */
data class Reconciled(
    val upserts: List<HistoryTaskEntity>,
    val deletes: List<String>,
)
