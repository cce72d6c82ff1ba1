/*
 * RelationClient posts one relation change (block, mute, follow, title block, or their undo) to the
 * site and reads the answer as a RelationResult.
 */
package org.obdelix.eksiengelplus.eksi.client

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.network.di.BaseUrlHolder

/**
 * Sends relation changes through [http], which carries the WebView session, to the site at [base]:
 * a form post of the relation to `userrelation/<add|remove>relation/<id>`, answered with JSON whose
 * numeric `code` names a refusal, 401 without a session, or 429 with `Retry-After`.
 */
class RelationClient(
    private val http: OkHttpClient,
    private val base: BaseUrlHolder,
) {
    /**
     * Applies [mode] ([BanMode.urlSegment] says add or remove) of [targetType] to the user or title
     * [id]. Every answer, an expired session included, comes back as a [RelationResult].
     */
    suspend fun perform(mode: BanMode, targetType: TargetType, id: Long): RelationResult = withContext(Dispatchers.IO) {
        val relation = when (targetType) {
            TargetType.USER -> "engel"
            TargetType.MUTE -> "sessiz"
            TargetType.FOLLOW -> "takip"
            TargetType.TITLE -> "baslik"
        }
        val request = Request.Builder()
            .url(base.url.newBuilder().addPathSegments("userrelation/${mode.urlSegment}/$id").build())
            .header("X-Requested-With", "XMLHttpRequest")
            .post(FormBody.Builder().add("r", relation).build())
            .build()
        http.newCall(request).execute().use { response ->
            val body = response.body?.string()
            // The site's JSON answer names the refusal by a numeric code.
            val code = body?.let { CODE.find(it) }?.groupValues?.get(1)?.toIntOrNull()
            when {
                response.code == 401 -> RelationResult.SessionExpired
                response.code == 429 -> RelationResult.RateLimited(response.header("Retry-After")?.toIntOrNull() ?: DEFAULT_RETRY_SECONDS)
                code == CODE_ALREADY -> RelationResult.AlreadyInState
                code == CODE_SELF -> RelationResult.SelfTarget
                response.isSuccessful -> RelationResult.Success
                else -> RelationResult.Failed(response.code, code, body)
            }
        }
    }

    private companion object {
        val CODE = Regex("\"code\"\\s*:\\s*(\\d+)")
        const val CODE_ALREADY = 2
        const val CODE_SELF = 3

        /** The wait when a 429 names none. */
        const val DEFAULT_RETRY_SECONDS = 60
    }
}
