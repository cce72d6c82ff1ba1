/*
 * Holds the device's and user's Identity, persisted as JSON in the app's files directory, as a flow
 * of the current value with serialized updates.
 */
package org.obdelix.eksiengelplus.datastore

import java.io.File
import kotlinx.coroutines.flow.StateFlow

/** The identity store; Stores gives one instance per file. */
class IdentityRepository internal constructor(file: File) {
    private val store = JsonFileStore(file, Identity.serializer(), Identity())

    /** The current identity, then every change. */
    val identity: StateFlow<Identity> get() = store.data

    /** Saves `transform(current)`; concurrent updates apply one after the other. */
    suspend fun update(transform: (Identity) -> Identity) = store.update(transform)
}
