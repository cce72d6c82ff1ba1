/*
 * Screen of the operations: running, queued and finished ones on this device and running ones on
 * paired devices, each with its actions. Its pieces are the Observe* collectors that
 * OnCreateLaunchers starts, ReconcileAndSync, and the Remove*, StopRunningOperation and
 * CancelRemoteTask actions.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.obdelix.eksiengelplus.database.CompletedOperationEntity
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.database.OperationCheckpointEntity
import org.obdelix.eksiengelplus.database.QueuedTaskEntity
import org.obdelix.eksiengelplus.database.RemoteTaskEntity
import org.obdelix.eksiengelplus.datastore.ConfigRepository
import org.obdelix.eksiengelplus.ops.runtime.HistorySync
import org.obdelix.eksiengelplus.ops.runtime.OperationCollecting
import org.obdelix.eksiengelplus.ops.runtime.OperationCommandBus
import org.obdelix.eksiengelplus.ops.runtime.OperationReconciler
import org.obdelix.eksiengelplus.ops.runtime.OperationWaits
import org.obdelix.eksiengelplus.ui.fitContentInsideSystemBars

/**
 * The operations screen, opened directly or by the `org.obdelix.eksiengelplus.SHOW_OPERATIONS`
 * action.
 */
@AndroidEntryPoint
class OperationsActivity : Hilt_OperationsActivity() {

    @Inject lateinit var db: EksiDatabase
    @Inject lateinit var commands: OperationCommandBus
    @Inject lateinit var waits: OperationWaits
    @Inject lateinit var collecting: OperationCollecting
    @Inject lateinit var reconciler: OperationReconciler
    @Inject lateinit var config: ConfigRepository
    @Inject lateinit var historySync: HistorySync

    /** Pull to refresh: reconciles and syncs the history. */
    lateinit var refresh: SwipeRefreshLayout

    /** Targets found so far by each collecting operation, by operation id. */
    var foundSoFar: Map<String, Int> = emptyMap()

    /** Remaining wait in milliseconds of each waiting operation, by operation id. */
    var waiting: Map<String, Long> = emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_operations)
        fitContentInsideSystemBars(this)
        refresh = findViewById(R.id.opsRefresh)
    }

    /** Shows the running and paused operations from their checkpoints. */
    fun renderRunning(checkpoints: List<OperationCheckpointEntity>): Unit =
        TODO("The operations screen: OperationsActivity")

    fun renderQueued(tasks: List<QueuedTaskEntity>): Unit =
        TODO("The operations screen: OperationsActivity")

    fun renderFinished(operations: List<CompletedOperationEntity>): Unit =
        TODO("The operations screen: OperationsActivity")

    /** Shows the operations running on paired devices. */
    fun renderRemote(tasks: List<RemoteTaskEntity>): Unit =
        TODO("The operations screen: OperationsActivity")

    /** Redraws the running rows' found counts and waits from [foundSoFar] and [waiting]. */
    fun retimeRunning(): Unit =
        TODO("The operations screen: OperationsActivity")
}
