/*
 * Models login status as not yet known, logged out, or logged in with the nick.
 */
package org.obdelix.eksiengelplus.webview

sealed interface SessionState {
    data object Unknown : SessionState
    data object LoggedOut : SessionState
    data class LoggedIn(val nick: String) : SessionState
}
