/*
 * Decides whether a target passes date filtering on a given day. It looks up the target's
 * registration day only when some rule is enabled.
 */
package org.obdelix.eksiengelplus.ops.runtime

import org.obdelix.eksiengelplus.model.DateFilter
import org.obdelix.eksiengelplus.model.DateFilterRule
import org.obdelix.eksiengelplus.ops.engine.ReadPacer

/**
 * True when the active date-filter rules allow [nick], judged by its registration
 * day against [day]. With no enabled rule everything is allowed.
 */
internal suspend fun OperationWorker.allowsOnDay(
    nick: String,
    rules: List<DateFilterRule>,
    reads: ReadPacer?,
    day: Long,
): Boolean {
    // Returning early here skips the registration-day lookup entirely when every rule is disabled.
    if (rules.none { it.enabled }) return true
    return DateFilter.allows(rules, registrationDay(nick, reads), day)
}
