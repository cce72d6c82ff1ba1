/*
 * Keeps the pacer snapshot as JSON in private SharedPreferences, so pacing carries over from one
 * worker run, and one process, to the next. An unreadable value loads as null.
 */
package org.obdelix.eksiengelplus.ops.runtime

import android.content.Context
import kotlinx.serialization.json.Json
import org.obdelix.eksiengelplus.ops.engine.PacerSnapshot

/** [PacerStateStore] backed by SharedPreferences. */
class PrefsPacerStateStore(context: Context) : PacerStateStore {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override fun load(): PacerSnapshot? =
        prefs.getString(KEY, null)?.let {
            runCatching { Json.decodeFromString(PacerSnapshot.serializer(), it) }.getOrNull()
        }

    override fun save(snapshot: PacerSnapshot) {
        prefs.edit().putString(KEY, Json.encodeToString(PacerSnapshot.serializer(), snapshot)).apply()
    }

    private companion object {
        const val PREFS = "pacer_state"
        const val KEY = "snapshot"
    }
}
