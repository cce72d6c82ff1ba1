/*
 * Provides the app-wide pieces of running operations that have no injectable constructor: the
 * database, WorkManager, the command bus, the waits and found-count maps, the task factory and the
 * pacer store. Each is built once, so the worker and the screens share the same instances.
 */
package org.obdelix.eksiengelplus.ops.runtime.di

import android.content.Context
import androidx.work.WorkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import org.obdelix.eksiengelplus.database.EksiDatabase
import org.obdelix.eksiengelplus.eksi.client.RelationClient
import org.obdelix.eksiengelplus.eksi.client.ScrapeClient
import org.obdelix.eksiengelplus.ops.runtime.InMemoryCommandBus
import org.obdelix.eksiengelplus.ops.runtime.OperationCollecting
import org.obdelix.eksiengelplus.ops.runtime.OperationCommandBus
import org.obdelix.eksiengelplus.ops.runtime.OperationTaskFactory
import org.obdelix.eksiengelplus.ops.runtime.OperationWaits
import org.obdelix.eksiengelplus.ops.runtime.PacerStateStore
import org.obdelix.eksiengelplus.ops.runtime.PrefsPacerStateStore
import org.obdelix.eksiengelplus.ops.runtime.SourceTaskFactory

@Module
@InstallIn(SingletonComponent::class)
object OpsModule {

    @Provides @Singleton
    fun database(@ApplicationContext context: Context): EksiDatabase = EksiDatabase.build(context)

    /** WorkManager keeps its own single instance, built from the application's configuration. */
    @Provides
    fun workManager(@ApplicationContext context: Context): WorkManager = WorkManager.getInstance(context)

    @Provides @Singleton
    fun commands(): OperationCommandBus = InMemoryCommandBus()

    @Provides @Singleton
    fun waits(): OperationWaits = OperationWaits()

    @Provides @Singleton
    fun collecting(): OperationCollecting = OperationCollecting()

    @Provides @Singleton
    fun taskFactory(relations: RelationClient, scrape: ScrapeClient): OperationTaskFactory =
        SourceTaskFactory(relations, scrape)

    @Provides @Singleton
    fun pacerState(@ApplicationContext context: Context): PacerStateStore = PrefsPacerStateStore(context)
}
