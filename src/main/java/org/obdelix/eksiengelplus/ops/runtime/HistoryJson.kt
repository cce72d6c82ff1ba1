/*
 * The JSON instance history sync uses for backend replies and for the request JSON stored with
 * tasks.
 */
package org.obdelix.eksiengelplus.ops.runtime

import kotlinx.serialization.json.Json

/** Ignores unknown keys, so replies and stored requests with extra fields still decode. */
internal val HistoryJson: Json = Json { ignoreUnknownKeys = true }
