package org.obdelix.eksiengelplus.model

/** How a registration-date value is interpreted. */
enum class DateCriteria {
    /** Registered at most [DateFilterRule.days] days ago. */
    NEWER_THAN,
    /** Registered at least [DateFilterRule.days] days ago. */
    OLDER_THAN,
    /** Registered strictly before [DateFilterRule.epochDay]. */
    BEFORE_DATE,
    /** Registered strictly after [DateFilterRule.epochDay]. */
    AFTER_DATE;

    /** True for the two day-count criteria, false for the two date criteria. */
    val usesDays: Boolean get() = this == NEWER_THAN || this == OLDER_THAN
}
