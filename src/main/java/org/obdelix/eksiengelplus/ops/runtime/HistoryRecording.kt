/*
 * Turns the result of one relation action into a pending history-outbox row. It fills in the fixed
 * task and actor fields and maps mode and target type to wire strings through HistoryWire. The
 * outcome is stored by its enum name.
 */
package org.obdelix.eksiengelplus.ops.runtime

import java.util.UUID
import org.obdelix.eksiengelplus.database.HistoryOutboxEntity
import org.obdelix.eksiengelplus.model.BanMode
import org.obdelix.eksiengelplus.model.TargetType
import org.obdelix.eksiengelplus.ops.engine.RelationOutcome

/**
 * Builds history-outbox rows for one batch run. One instance per task: it stamps every row with
 * the task id and the account whose action this is. `clock` and `uuid` can be supplied by the caller.
 */
class HistoryRecording(
    val taskId: String,
    val actorId: Long,
    val actorNick: String?,
    private val clock: () -> Long = System::currentTimeMillis,
    private val uuid: () -> String = { UUID.randomUUID().toString() },
) {

    // Each row gets a fresh uuid and a timestamp from `clock` at the moment row is called. A blank
    // nick is stored as null, and longer nicks are cut to 96 characters.
    fun row(
        mode: BanMode,
        targetType: TargetType,
        id: Long,
        outcome: RelationOutcome,
        nick: String? = null,
    ): HistoryOutboxEntity = HistoryOutboxEntity(
        eventUuid = uuid(),
        taskId = taskId,
        kind = HistoryWire.kind(targetType),
        direction = HistoryWire.direction(mode),
        result = outcome.name,
        actorId = actorId,
        actorNick = actorNick,
        targetId = id,
        targetNick = nick?.takeIf { it.isNotBlank() }?.take(96),
        occurredAt = clock(),
    )
}
