/*
 * Decides whether a registration date passes a rule set: the public allows drops disabled rules,
 * then checks every active rule either against the account's age in days or against a fixed epoch
 * day.
 */
package org.obdelix.eksiengelplus.model

/**
 * Evaluation of the registration-date filter rules.
 */
object DateFilter {

    /**
     * Whether a user with [registrationEpochDay] (days since epoch, or null if the date
     * is unknown) passes every enabled rule. Rules are AND-ed. With no enabled rules,
     * everyone passes; with enabled rules, an unknown date never passes.
     */
    fun allows(
        rules: List<DateFilterRule>,
        registrationEpochDay: Long?,
        todayEpochDay: Long,
    ): Boolean {
        val active = rules.filter { it.enabled }
        if (active.isEmpty()) return true
        // A rule can't judge a date we never read.
        val regDay = registrationEpochDay ?: return false
        return active.all { allows(it, regDay, todayEpochDay) }
    }

    private fun allows(rule: DateFilterRule, regDay: Long, today: Long): Boolean {
        // Age is today minus registration; for example, today 19000 and registered 18990 give 10,
        // so NEWER_THAN 10 passes and NEWER_THAN 9 fails.
        val ageDays = today - regDay
        // Day rules with null days also pass, so an incomplete rule never narrows the result.
        return when (rule.criteria) {
            // "newer than N days": registered within the last N days.
            DateCriteria.NEWER_THAN -> rule.days?.let { ageDays <= it } ?: true
            // "older than N days": registered at least N days ago.
            DateCriteria.OLDER_THAN -> rule.days?.let { ageDays >= it } ?: true
            // "before <date>": registered strictly before that day. ("after <date>": mirror.)
            // Without a chosen date the rule passes.
            DateCriteria.BEFORE_DATE -> rule.epochDay?.let { regDay < it } ?: true
            DateCriteria.AFTER_DATE -> rule.epochDay?.let { regDay > it } ?: true
        }
    }
}
