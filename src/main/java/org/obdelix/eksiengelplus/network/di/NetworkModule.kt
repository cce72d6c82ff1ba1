/*
 * Hilt singleton bindings for talking to the site: the WebView cookie bridge, one OkHttpClient
 * that sends the WebView's cookies and user agent, and the relation and scrape clients built on
 * that client and the base URL.
 */
package org.obdelix.eksiengelplus.network.di

import android.content.Context
import android.webkit.WebSettings
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import org.obdelix.eksiengelplus.eksi.client.CookieBridgeInterceptor
import org.obdelix.eksiengelplus.eksi.client.RelationClient
import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.network.WebViewCookieJar

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides @Singleton
    fun cookieJar(): WebViewCookieJar = WebViewCookieJar()

    /**
     * Every request carries the WebView's cookies and its user agent, so the site sees the same
     * browser session the user logged in with.
     */
    @Provides @Singleton
    fun okHttp(@ApplicationContext context: Context, jar: WebViewCookieJar): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("User-Agent", WebSettings.getDefaultUserAgent(context))
                        .build(),
                )
            }
            .addInterceptor(CookieBridgeInterceptor(jar, jar))
            .build()

    @Provides @Singleton
    fun relationClient(http: OkHttpClient, base: BaseUrlHolder): RelationClient =
        RelationClient(http, base)

    @Provides @Singleton
    fun scrapeClient(http: OkHttpClient, base: BaseUrlHolder): ScrapeClient =
        ScrapeClient(http, base)
}
