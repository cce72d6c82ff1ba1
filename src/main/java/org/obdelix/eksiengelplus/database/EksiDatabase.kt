/*
 * The app's Room database in the file eksiengelplus.db: every table, one accessor per DAO, and the
 * builder the DI graph calls once. The history DAOs are served by their committed *_Impl classes,
 * built lazily on this database.
 */
package org.obdelix.eksiengelplus.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Runner tables (checkpoints, queue, completed log), relation lists and their sync state, the
 * author list, the registration-date cache, the history mirror and outboxes, and telemetry.
 */
@Database(
    entities = [
        OperationCheckpointEntity::class,
        QueuedTaskEntity::class,
        CompletedOperationEntity::class,
        RelationUserEntity::class,
        ListSyncStateEntity::class,
        AuthorListEntity::class,
        RegistrationDateCacheEntity::class,
        HistoryTaskEntity::class,
        HistorySyncStateEntity::class,
        HistoryOutboxEntity::class,
        RemoteTaskEntity::class,
        TelemetryOutboxEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class EksiDatabase : RoomDatabase() {
    abstract fun checkpoints(): OperationCheckpointDao
    abstract fun queuedTasks(): QueuedTaskDao
    abstract fun completedOperations(): CompletedOperationDao
    abstract fun relationUsers(): RelationUserDao
    abstract fun listSyncState(): ListSyncStateDao
    abstract fun authorList(): AuthorListDao
    abstract fun registrationDates(): RegistrationDateCacheDao
    abstract fun historyOutbox(): HistoryOutboxDao
    abstract fun telemetryOutbox(): TelemetryOutboxDao

    // Not abstract, so Room generates nothing for these three and the committed impls serve them.
    private val historyTaskDao by lazy { HistoryTaskDao_Impl(this) }
    private val historySyncStateDao by lazy { HistorySyncStateDao_Impl(this) }
    private val remoteTaskDao by lazy { RemoteTaskDao_Impl(this) }

    fun historyTasks(): HistoryTaskDao = historyTaskDao
    fun historySyncState(): HistorySyncStateDao = historySyncStateDao
    fun remoteTasks(): RemoteTaskDao = remoteTaskDao

    companion object {
        /** The database file name; SettingsModule sums this file and its -wal and -shm files. */
        const val FILE_NAME = "eksiengelplus.db"

        fun build(context: Context): EksiDatabase =
            Room.databaseBuilder(context.applicationContext, EksiDatabase::class.java, FILE_NAME).build()
    }
}
