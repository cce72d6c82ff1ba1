/*
 * Holds a policy's issue and optional expiry times, channels and messages.
 */
package org.obdelix.eksiengelplus.gate

data class AppPolicy(
    val issuedAt: Long,
    val expiresAt: Long?,
    val app: String,
    val channels: Map<String, ChannelPolicy>,
    val messages: Map<String, String> = emptyMap()
)
