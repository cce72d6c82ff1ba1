/*
 * Keeps one serializable value in one JSON file: read once when built, held in a state flow, and
 * rewritten whole through an AtomicFile under a lock on every update.
 */
package org.obdelix.eksiengelplus.datastore

import android.util.AtomicFile
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/** Keys the file has and the class lacks (from another app version) are skipped. */
private val StoreJson = Json { ignoreUnknownKeys = true }

/** A value of type [T] persisted in [file]; [default] stands in while the file does not exist. */
internal class JsonFileStore<T>(
    file: File,
    private val serializer: KSerializer<T>,
    default: T,
) {
    private val atomic = AtomicFile(file)
    private val mutex = Mutex()
    private val state = MutableStateFlow(read() ?: default)

    /** The stored value, then every update. */
    val data: StateFlow<T> = state.asStateFlow()

    /** Writes `transform(current)` to the file, then publishes it; updates run one at a time. */
    suspend fun update(transform: (T) -> T) {
        mutex.withLock {
            val next = transform(state.value)
            withContext(Dispatchers.IO) { write(next) }
            state.value = next
        }
    }

    private fun read(): T? =
        try {
            StoreJson.decodeFromString(serializer, atomic.readFully().decodeToString())
        } catch (_: FileNotFoundException) {
            null
        }

    private fun write(value: T) {
        val out = atomic.startWrite()
        try {
            out.write(StoreJson.encodeToString(serializer, value).encodeToByteArray())
            atomic.finishWrite(out)
        } catch (e: IOException) {
            // Leaves the previous file in place.
            atomic.failWrite(out)
            throw e
        }
    }
}
