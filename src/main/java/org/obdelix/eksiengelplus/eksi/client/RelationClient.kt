/*
 * RelationClient posts one relation change (block, mute, follow, title block, or their undo) to the
 * site and reads the answer as a RelationResult. Beside it:
 * Private shorthand that builds a RelationResult.RateLimited with the given retry seconds.
 */
package org.obdelix.eksiengelplus.eksi.client

import okhttp3.OkHttpClient
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.network.di.BaseUrlHolder

private fun RateLimited(seconds: Int) = RelationResult.RateLimited(seconds)

/**
 * Sends relation changes through [http], which carries the WebView session, to the site at [base].
 */
class RelationClient(
    private val http: OkHttpClient,
    private val base: BaseUrlHolder,
) {
    /**
     * Applies [mode] ([BanMode.urlSegment] says add or remove) of [targetType] to the user or title
     * [id]. Every answer, an expired session included, comes back as a [RelationResult].
     */
    suspend fun perform(mode: BanMode, targetType: TargetType, id: Long): RelationResult =
        TODO("Site client and the site stand-in: ScrapeClient, RelationClient, cookies, session, stubs/site")
}
