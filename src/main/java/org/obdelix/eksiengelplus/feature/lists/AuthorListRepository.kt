/*
 * Access to the user's author list (the author_list table) for the author list screen.
 */
package org.obdelix.eksiengelplus.feature.lists

import javax.inject.Inject
import org.obdelix.eksiengelplus.database.EksiDatabase

/**
 * Reads and edits the author list in [db].
 */
class AuthorListRepository @Inject constructor(
    private val db: EksiDatabase,
)
