/*
 * Supplies the user's own nick (null without a session) and single pages of a relation list,
 * chosen by list type and page index; page may throw SessionExpiredException.
 */
package org.obdelix.eksiengelplus.feature.lists

import org.obdelix.eksiengelplus.eksi.client.SessionExpiredException
import org.obdelix.eksiengelplus.model.ListType

internal interface RelationSource {
    suspend fun ownNick(): String?

    @Throws(SessionExpiredException::class)
    suspend fun page(listType: ListType, ownNick: String, pageIndex: Int): SeenPage
}
