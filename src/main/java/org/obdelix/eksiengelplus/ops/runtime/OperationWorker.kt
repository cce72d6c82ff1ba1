/*
 * Holds shared helpers for running operations: a lenient JSON instance, the choice of date-filter
 * rules for a request, and the foreground time that a resumed run inherits from its checkpoint.
 */
package org.obdelix.eksiengelplus.ops.runtime

import kotlinx.serialization.json.Json
import org.obdelix.eksiengelplus.database.OperationCheckpointEntity
import org.obdelix.eksiengelplus.datastore.EksiConfig
import org.obdelix.eksiengelplus.model.DateFilterRule
import org.obdelix.eksiengelplus.ops.engine.OperationRequest

/**
 * Unknown keys are ignored when decoding with this instance.
 */
private val Json = Json { ignoreUnknownKeys = true }

/**
 * Date-filter rules for an operation. An explicit `dateRule` overrides the rule list;
 * otherwise the list applies whenever the global filter is on and the operation adds a
 * restriction. An empty result means no date gating.
 */
fun activeDateRules(request: OperationRequest, config: EksiConfig): List<DateFilterRule> {
    // A request with a dateRule yields just that one rule, even when the global date filter is
    // off.
    request.dateRule?.let { return listOf(it) }
    return if (config.enableDateFilter && request.addsRestriction) config.dateFilterRules else emptyList()
}

/** Foreground time carried into a resumed run: none after a budget pause, otherwise
 *  the time the checkpoint already used. */
fun budgetCarriedInto(checkpoint: OperationCheckpointEntity?): Long =
    if (checkpoint?.state == "PAUSED_BUDGET") 0L
    else checkpoint?.fgsMillisUsed ?: 0L
