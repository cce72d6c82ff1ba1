/*
 * Supplies a Cookie header value for a URL, or null when there is none.
 */
package org.obdelix.eksiengelplus.eksi.client

interface CookieSource {
    fun cookieHeader(url: String): String?
}
