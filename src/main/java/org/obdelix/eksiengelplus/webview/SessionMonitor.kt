/*
 * Tracks whether the WebView's cookies hold a site session, and whose, as a SessionState that
 * starts Unknown and changes on each refresh.
 */
package org.obdelix.eksiengelplus.webview

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.obdelix.eksiengelplus.eksi.client.ScrapeClient

/**
 * The app's one view of the login session, asked of the site through [scrape].
 */
@Singleton
class SessionMonitor @Inject constructor(val scrape: ScrapeClient) {

    private val _state = MutableStateFlow<SessionState>(SessionState.Unknown)
    val state: StateFlow<SessionState> = _state.asStateFlow()

    /** Asks the site who is logged in and publishes the answer. */
    suspend fun refresh() {
        _state.value = scrape.ownNick()?.let { SessionState.LoggedIn(it) } ?: SessionState.LoggedOut
    }
}
