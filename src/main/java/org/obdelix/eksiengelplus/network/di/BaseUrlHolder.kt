/*
 * Holds the site's base URL for the HTTP clients: the real site, unless the system property
 * `eksiengelplus.siteUrl` names another one (such as the site stand-in on this machine).
 */
package org.obdelix.eksiengelplus.network.di

import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * The base URL every site request is resolved against, read once when the holder is built.
 */
@Singleton
class BaseUrlHolder @Inject constructor() {

    val url: HttpUrl = (System.getProperty(PROPERTY) ?: DEFAULT_URL).toHttpUrl()

    companion object {
        /** System property that points the app at another site. */
        const val PROPERTY = "eksiengelplus.siteUrl"

        const val DEFAULT_URL = "https://eksisozluk.com/"
    }
}
