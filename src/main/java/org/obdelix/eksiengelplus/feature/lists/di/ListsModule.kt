/*
 * Hilt singleton bindings for list sync: the site as the RelationSource and Room as the
 * ListSyncStore.
 */
package org.obdelix.eksiengelplus.feature.lists.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import org.obdelix.eksiengelplus.feature.lists.ListSyncStore
import org.obdelix.eksiengelplus.feature.lists.RelationSource
import org.obdelix.eksiengelplus.feature.lists.RoomListSyncStore
import org.obdelix.eksiengelplus.feature.lists.ScrapeRelationSource

@Module
@InstallIn(SingletonComponent::class)
internal abstract class ListsModule {

    @Binds
    abstract fun relationSource(source: ScrapeRelationSource): RelationSource

    @Binds
    abstract fun listSyncStore(store: RoomListSyncStore): ListSyncStore
}
