/*
 * Holds the app's EksiConfig, persisted as JSON in the app's files directory, as a flow of the
 * current value with serialized updates.
 */
package org.obdelix.eksiengelplus.datastore

import java.io.File
import kotlinx.coroutines.flow.StateFlow

/** The settings store; Stores gives one instance per file. */
class ConfigRepository internal constructor(file: File) {
    private val store = JsonFileStore(file, EksiConfig.serializer(), EksiConfig())

    /** The current settings, then every change. */
    val config: StateFlow<EksiConfig> get() = store.data

    /** Saves `transform(current)`; concurrent updates apply one after the other. */
    suspend fun update(transform: (EksiConfig) -> EksiConfig) = store.update(transform)
}
