/*
 * Stores the update-gate state in private SharedPreferences and answers whether the UI must block.
 * state() decodes the stored state, steps it with Gate.tick and writes it back, under a lock that
 * refresh() shares. refresh() throttles on a stored attempt time, then fetches and verifies the
 * policy and merges it via Gate.accept. decision() adds a store grace period on top of
 * Gate.evaluate, and blocks() exposes that result as a RunGate.
 */
package org.obdelix.eksiengelplus.gate

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Duration
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.obdelix.eksiengelplus.ops.runtime.RunGate

/**
 * The update gate: holds the verified [GateState] and answers "block now?".
 */
@Singleton
class UpdateGate(
    private val context: Context,
    /** Injected policy source; `null` uses the live network fetch. */
    private val fetchPolicy: (suspend () -> String?)?,
) : RunGate {

    /** Production constructor (DI). */
    @Inject constructor(
        @ApplicationContext context: Context,
    ) : this(context, null)

    /**
     * KEY_STATE holds the encoded GateState and KEY_ATTEMPT the last fetch-attempt time, so both
     * survive process restarts.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The distribution channel of this build. */
    val channel: String
        get() = "github"

    /**
     * Serializes the read-modify-write of KEY_STATE in state() and refresh() so neither overwrites
     * the other's result.
     */
    private val lock = Any()

    /** Current state, time‑stepped. */
    fun state(): GateState {
        synchronized(lock) {
            val decoded = GateState.decode(prefs.getString(KEY_STATE, null))
            val stepped = Gate.tick(decoded, System.currentTimeMillis())
            prefs.edit().putString(KEY_STATE, stepped.encode()).apply()
            return stepped
        }
    }

    /** The phase the gate resolves to right now, from real app state. */
    fun decision(): GateDecision {
        val base = Gate.evaluate(state(), versionCode = 606)

        // Play grace period: for a store install whose update isn't known to
        // be available yet, a required update is only offered until
        // PLAY_GRACE_MS after it became required.
        if (
            base is GateDecision.UpdateRequired &&
            Updater.fromStore(context) &&
            Updater.lastKnownAvailable != true
        ) {
            // Example: an update that became required three days ago gives 259,200,000 ms, under
            // the 604,800,000 ms grace, so it is downgraded to UpdateAvailable. Updater.fromStore
            // always returns false, so this branch is never taken in this build.
            val within =
                System.currentTimeMillis() - base.sinceMs < PLAY_GRACE_MS
            if (within) return GateDecision.UpdateAvailable(base.minimum)
        }
        return base
    }

    /** True while the UI should block. */
    override fun blocks(): Boolean = decision().blocks

    /** The unified copy line for the current state. */
    fun message(): String? = Gate.message(state())

    /**
     * Whether a background re-check is due (~6 h, attempt-throttled so
     * retries cap for failures too). Cheap — only reads the stored attempt.
     */
    fun due(): Boolean {
        val elapsed = System.currentTimeMillis() -
            prefs.getLong(KEY_ATTEMPT, 0L)
        // A missing attempt reads as 0, so a fresh install is due at once. An attempt 7 h ago is
        // due and one 2 h ago is not; a negative elapsed, from a clock set back, is also due.
        return elapsed !in 0..CHECK_INTERVAL_MS
    }

    /**
     * Fetch + verify the policy document, then feed it to [Gate]. Any fetch
     * or verification failure returns false without touching the gate state.
     *
     * @return true if a verified policy was handed to [Gate].
     */
    suspend fun refresh(force: Boolean = false): Boolean =
        withContext(Dispatchers.IO) {
            if (!force && !due()) return@withContext false
            // The attempt is recorded before fetching, so a failed fetch still waits a full
            // interval before the next unforced try.
            prefs.edit()
                .putLong(KEY_ATTEMPT, System.currentTimeMillis())
                .apply()
            // A null fetchPolicy, or a null result from it, falls through to the network fetch; an
            // exception or a null document returns false.
            val document = runCatching { fetchPolicy?.invoke() ?: fetchNetwork() }
                .getOrNull() ?: return@withContext false
            val policy = PolicyCodec.verify(document, APP_ID)
                ?: return@withContext false

            // Learn whether the store can serve this app's own update
            // (failures are ignored).
            runCatching { Updater.refreshAvailability(context) }

            // Re-reading the state inside the lock keeps any tick that state() wrote in the
            // meantime.
            synchronized(lock) {
                val current = GateState.decode(prefs.getString(KEY_STATE, null))
                val next = Gate.accept(
                    current,
                    policy,
                    channel = channel,
                    versionCode = 606,
                    nowWallMs = System.currentTimeMillis(),
                )
                prefs.edit().putString(KEY_STATE, next.encode()).apply()
            }
            true
        }

    private fun fetchNetwork(): String? {
        val request = Request.Builder()
            .url("https://app-site.example/policy/app-v1.json")
            .cacheControl(CacheControl.FORCE_NETWORK)
            .build()
        // use closes the response on every path; a non-success status or an absent body yields
        // null.
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return null
            return response.body?.string()
        }
    }

    /**
     * The client is built on the first network fetch only; it refuses redirects and caps each call
     * at 15 seconds.
     */
    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .callTimeout(Duration.ofSeconds(15))
            .followRedirects(false)
            .build()
    }

    companion object {
        private const val PREFS = "update_gate"
        private const val KEY_STATE = "state"
        private const val KEY_ATTEMPT = "attempt"

        /** Minimum spacing between policy fetch attempts (6 h). */
        const val CHECK_INTERVAL_MS = 6 * 60 * 60 * 1000L
        /** After a required update, a store install gets this much
         *  head start before the gate blocks. */
        const val PLAY_GRACE_MS = 7 * 24 * 60 * 60 * 1000L

        // The package id without the debug suffix.
        val APP_ID: String
            get() = "org.obdelix.eksiengelplus".removeSuffix(".debug")
    }
}
