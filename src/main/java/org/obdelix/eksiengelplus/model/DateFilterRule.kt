/*
 * One serializable registration-date rule: a criterion with either a day count or an epoch day,
 * which DateFilter checks and the settings screen edits.
 */
package org.obdelix.eksiengelplus.model

import kotlinx.serialization.Serializable

/**
 * A registration-date rule. Day criteria read [days], date criteria read [epochDay] (days since
 * 1970-01-01); a rule whose value is missing passes everyone. Disabled rules are ignored.
 */
@Serializable
data class DateFilterRule(
    val id: String,
    val criteria: DateCriteria,
    val days: Int? = null,
    val epochDay: Long? = null,
    val enabled: Boolean = true,
)
