/*
 * Holds one channel's version rules plus the optional update URL and SHA-256.
 */
package org.obdelix.eksiengelplus.gate

data class ChannelPolicy(
    val minVersionCode: Int,
    val revokedVersionCodes: Set<Int> = emptySet(),
    val latestVersionCode: Int? = null,
    val apkUrl: String? = null,
    val sha256: String? = null
)
