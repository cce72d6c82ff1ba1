package org.obdelix.eksiengelplus.feature.lists

/** Progress snapshot: which page sync is on ([page]) and how many users were [seen]. */
internal data class SyncProgress(val page: Int, val seen: Int)
