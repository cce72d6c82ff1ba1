/*
 * Moves cookies between a CookieSource/CookieSink pair and each OkHttp call, keyed by the request
 * URL string.
 */
package org.obdelix.eksiengelplus.eksi.client

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Bridges a host cookie store into the OkHttp client: injects the stored `Cookie` header on
 * every request and persists any `Set-Cookie` responses back.
 */
class CookieBridgeInterceptor(
    private val source: CookieSource,
    private val sink: CookieSink,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url.toString()
        val request = chain.request().newBuilder().apply {
            // A null or blank value is skipped, so no empty Cookie header is ever sent.
            source.cookieHeader(url)?.takeIf { it.isNotBlank() }?.let { header("Cookie", it) }
        }.build()
        val response = chain.proceed(request)
        // Each Set-Cookie header goes to the sink separately, under the URL captured before the
        // request was sent.
        response.headers("Set-Cookie").forEach { sink.store(url, it) }
        return response
    }
}
