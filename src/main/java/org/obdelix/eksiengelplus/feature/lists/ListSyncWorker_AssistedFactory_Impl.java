/*
 * Implements ListSyncWorker_AssistedFactory by passing the run-time Context and WorkerParameters
 * on to ListSyncWorker_Factory. That factory adds the injected RelationSource and ListSyncStore.
 * Both static methods wrap one new instance in InstanceFactory. One returns it as a
 * javax.inject.Provider and the other as Dagger's own Provider type.
 */
package org.obdelix.eksiengelplus.feature.lists;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ListSyncWorker_AssistedFactory_Impl implements ListSyncWorker_AssistedFactory {
  private final ListSyncWorker_Factory delegateFactory;

  ListSyncWorker_AssistedFactory_Impl(ListSyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ListSyncWorker create(Context context, WorkerParameters parameters) {
    // Every call builds a new worker, because the delegate constructs one each time and caches
    // nothing.
    return delegateFactory.get(context, parameters);
  }

  public static Provider<ListSyncWorker_AssistedFactory> create(
      ListSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ListSyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ListSyncWorker_AssistedFactory> createFactoryProvider(
      ListSyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ListSyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
