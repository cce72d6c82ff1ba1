/*
 * Spaces page reads by a fixed interval. The time of the next allowed read is kept in a
 * PacerState, so a following run keeps the spacing; a rate limit pushes that time later.
 */
package org.obdelix.eksiengelplus.ops.engine

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Hands out one read permit per [intervalMs], to one caller at a time; a caller suspends until
 * its turn.
 */
class ReadPacer(
    private val state: PacerState,
    private val intervalMs: Long = DEFAULT_INTERVAL_MS,
    private val clock: () -> Long = System::currentTimeMillis,
) : RateLimitAware {
    private val mutex = Mutex()

    /** Suspends until the next read may start, then books the one after it. */
    suspend fun await() {
        mutex.withLock {
            val wait = (state.load()?.nextAtMs ?: 0L) - clock()
            if (wait > 0) delay(wait)
            state.save(PacerSnapshot(nextAtMs = clock() + intervalMs))
        }
    }

    /** No read starts before [seconds] from now. */
    override suspend fun onRateLimited(seconds: Int) {
        mutex.withLock {
            val until = clock() + seconds * 1000L
            if (until > (state.load()?.nextAtMs ?: 0L)) state.save(PacerSnapshot(nextAtMs = until))
        }
    }

    companion object {
        const val DEFAULT_INTERVAL_MS = 1_000L
    }
}
