/*
 * Publishes whether the app process is at least STARTED as a state flow. The value is read
 * synchronously from the process lifecycle when the singleton is built. It is then kept current by
 * an observer registered on the main looper, because lifecycle observers must be added on the main
 * thread.
 */
package org.obdelix.eksiengelplus.ops.runtime

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tracks whether the app process is in the foreground (at least STARTED).
 *
 * The initial value is read at construction; the lifecycle observer is registered
 * on the main thread via Handler.
 */
@Singleton
class AppVisibility @Inject constructor() {
    private val _visible = MutableStateFlow(
        ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED),
    )
    val visible: StateFlow<Boolean> = _visible.asStateFlow()

    init {
        // Posting delays registration. When it is added, the observer is brought up to the current
        // state, which corrects any change missed in between.
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(
                LifecycleEventObserver { _, event -> _visible.value = event.targetState.isAtLeast(Lifecycle.State.STARTED) },
            )
        }
    }
}
