package org.obdelix.eksiengelplus.datastore

import kotlinx.serialization.Serializable

// Cihazın/kullanıcının "kim olduğu".
@Serializable
data class Identity(
    val clientUid: String = "",
    val firstRunAtMillis: Long = 0L,
    val consentVersion: Int = 0,
    val eksiNick: String = "",
    val eksiUserId: Long = 0L,
    val lastNotesVersion: String = "",
    val historyDeviceToken: String = "",
    val historyPairRequest: Long = 0L,
)
