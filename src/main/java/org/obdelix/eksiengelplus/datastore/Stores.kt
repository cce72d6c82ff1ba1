/*
 * Hands out the config and identity repositories over files in the app's files directory, one
 * repository per file, so every user of a file shares its state and its lock.
 */
package org.obdelix.eksiengelplus.datastore

import android.content.Context
import java.io.File

/** Entry point to the JSON stores (config.json, identity.json). */
object Stores {
    private const val CONFIG_FILE = "config.json"
    private const val IDENTITY_FILE = "identity.json"

    private val configs = HashMap<String, ConfigRepository>()
    private val identities = HashMap<String, IdentityRepository>()

    @Synchronized
    fun configRepository(context: Context): ConfigRepository {
        val file = File(context.filesDir, CONFIG_FILE)
        return configs.getOrPut(file.path) { ConfigRepository(file) }
    }

    @Synchronized
    fun identityRepository(context: Context): IdentityRepository {
        val file = File(context.filesDir, IDENTITY_FILE)
        return identities.getOrPut(file.path) { IdentityRepository(file) }
    }
}
