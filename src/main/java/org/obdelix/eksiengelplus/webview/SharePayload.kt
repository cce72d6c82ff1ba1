/*
 * Holds a url and title for sharing; both default to empty, so fields missing from serialized
 * input still decode.
 */
package org.obdelix.eksiengelplus.webview

import kotlinx.serialization.Serializable

@Serializable
data class SharePayload(
    val url: String = "",
    val title: String = "",
)
