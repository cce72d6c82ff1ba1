/*
 * What an operation is asked to do: its source, the action (mode and target type) and the fields
 * its source reads. It is stored as JSON in checkpoints, the queue and history.
 */
package org.obdelix.eksiengelplus.ops.engine

import kotlinx.serialization.Serializable
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.BanSource
import org.obdelix.eksiengelplus.model.ClickSource
import org.obdelix.eksiengelplus.model.DateFilterRule
import org.obdelix.eksiengelplus.model.TargetType

/**
 * One operation request. [source] picks the task; only the fields that task reads need values.
 */
@Serializable
data class OperationRequest(
    val source: BanSource,
    val mode: BanMode,
    val targetType: TargetType,
    /** The author acted on (SINGLE) or whose follow lists are read (FOLLOW, FOLLOWEES). */
    val authorNick: String? = null,
    val authorId: Long? = null,
    /** The nicks a LIST request acts on. */
    val nicks: List<String> = emptyList(),
    /** LIST: after the action, each nick also gets a BAN of this type. */
    val thenApplyTo: TargetType? = null,
    /** TITLE: the title whose authors are acted on. */
    val titleSlug: String? = null,
    val titleId: Long? = null,
    /** TITLE: only the authors of the last day's entries. */
    val lastDayOnly: Boolean = false,
    /** A date rule for this run alone, used instead of the config's rules. */
    val dateRule: DateFilterRule? = null,
    /** Where on the page the request was made, when it came from the page. */
    val clickSource: ClickSource? = null,
) {
    /** Whether the request adds a block, a mute or a title block. */
    val addsRestriction: Boolean
        get() = mode == BanMode.BAN && targetType != TargetType.FOLLOW
}
