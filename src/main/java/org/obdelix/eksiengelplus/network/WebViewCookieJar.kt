/*
 * The WebView's cookie store seen as a CookieSource and CookieSink, so OkHttp calls carry the
 * session that was made in the WebView and hand back the cookies the site sets.
 */
package org.obdelix.eksiengelplus.network

import android.webkit.CookieManager
import org.obdelix.eksiengelplus.eksi.client.CookieSink
import org.obdelix.eksiengelplus.eksi.client.CookieSource

/**
 * Reads and writes the process-wide [CookieManager] on each call; nothing is copied or cached.
 */
class WebViewCookieJar : CookieSource, CookieSink {

    override fun cookieHeader(url: String): String? = CookieManager.getInstance().getCookie(url)

    override fun store(url: String, setCookie: String) {
        CookieManager.getInstance().setCookie(url, setCookie)
    }
}
