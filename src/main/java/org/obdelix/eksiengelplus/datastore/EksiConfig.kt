/*
 * The app's settings as one serializable value: the settings screen's switches, the
 * registration-date rules and the last date-based bulk choices. ConfigRepository keeps it.
 */
package org.obdelix.eksiengelplus.datastore

import kotlinx.serialization.Serializable
import org.obdelix.eksiengelplus.model.DateFilterRule

/**
 * Ayarlar. Each Boolean is the state of the settings switch named after it (`switchMute` for
 * [mute], ...); [enableDateFilter] is `switchDateFilter` and [syncHistory] `switchSyncHistory`.
 */
@Serializable
data class EksiConfig(
    /** Skip users already blocked or muted. */
    val onlyRequired: Boolean = true,
    /** Bulk operations spare the users the account follows. */
    val protectFollowed: Boolean = true,
    /** Novice accounts are processed too; off, they are skipped. */
    val noobBan: Boolean = false,
    /** Block actions mute instead. */
    val mute: Boolean = false,
    /** Blocking an author also blocks the titles they opened. */
    val titleBan: Boolean = false,
    /** Operations that add a restriction skip users outside [dateFilterRules]. */
    val enableDateFilter: Boolean = false,
    val dateFilterRules: List<DateFilterRule> = emptyList(),
    /** The browser hides the site's ad slots. */
    val blockAds: Boolean = false,
    val premiumIcons: Boolean = true,
    /** The browser hides the site's app promotions. */
    val appPromo: Boolean = false,
    /** Anonymous usage data, error logs and operation statistics are sent only once turned on. */
    val sendData: Boolean = false,
    val sendLog: Boolean = false,
    val analysis: Boolean = false,
    /** Operation history syncs with the paired devices. */
    val syncHistory: Boolean = false,
    /** The choices last made in the date-based bulk dialog. */
    val dateBulk: DateBulkPrefs = DateBulkPrefs(),
)
