/*
 * Holds the serializable settings for a date-based bulk action and turns them into one
 * DateFilterRule per run, defaulting to MUTED_USERS, OLDER_THAN, 15 * 365 = 5475 days and
 * SESSIZDEN_CIKAR.
 */
package org.obdelix.eksiengelplus.datastore

import kotlinx.serialization.Serializable
import org.obdelix.eksiengelplus.model.DateBulkAction
import org.obdelix.eksiengelplus.model.DateBulkSource
import org.obdelix.eksiengelplus.model.DateCriteria
import org.obdelix.eksiengelplus.model.DateFilterRule

/**
 * "Tarihe göre toplu işlem" ayarları.
 */
@Serializable
data class DateBulkPrefs(
    val source: DateBulkSource = DateBulkSource.MUTED_USERS,
    val criteria: DateCriteria = DateCriteria.OLDER_THAN,
    val days: Int = 15 * 365,
    val epochDay: Long? = null,
    val action: DateBulkAction = DateBulkAction.SESSIZDEN_CIKAR,
) {
    /** Çalıştırma için tek kural üretir; matcher değeri yoksa null. */
    fun toRule(): DateFilterRule? = when {
        // A day-based criterion needs a positive count; days of 0 or less fall through to null.
        criteria.usesDays && days > 0 -> DateFilterRule(
            id = RUN_RULE_ID, criteria = criteria, days = days,
        )
        // Other criteria read epochDay instead, so a null epochDay also yields null.
        !criteria.usesDays && epochDay != null -> DateFilterRule(
            id = RUN_RULE_ID, criteria = criteria, epochDay = epochDay,
        )
        else -> null
    }

    companion object {
        /**
         * Every rule built here shares this fixed id.
         */
        const val RUN_RULE_ID = "date-bulk-run"
    }
}
