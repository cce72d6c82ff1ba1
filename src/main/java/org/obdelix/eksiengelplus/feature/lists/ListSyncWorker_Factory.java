/*
 * Builds a ListSyncWorker by combining the Context and WorkerParameters known only at run time
 * with a RelationSource and ListSyncStore taken from providers. It is not a Factory because get
 * needs those two arguments. ListSyncWorker_AssistedFactory_Impl is what calls it.
 */
package org.obdelix.eksiengelplus.feature.lists;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

public final class ListSyncWorker_Factory {
  private final Provider<RelationSource> sourceProvider;

  private final Provider<ListSyncStore> storeProvider;

  private ListSyncWorker_Factory(Provider<RelationSource> sourceProvider,
      Provider<ListSyncStore> storeProvider) {
    this.sourceProvider = sourceProvider;
    this.storeProvider = storeProvider;
  }

  public ListSyncWorker get(Context context, WorkerParameters params) {
    // The source and the store are fetched from their providers again on each call.
    return newInstance(context, params, sourceProvider.get(), storeProvider.get());
  }

  public static ListSyncWorker_Factory create(Provider<RelationSource> sourceProvider,
      Provider<ListSyncStore> storeProvider) {
    return new ListSyncWorker_Factory(sourceProvider, storeProvider);
  }

  public static ListSyncWorker newInstance(Context context, WorkerParameters params,
      RelationSource source, ListSyncStore store) {
    return new ListSyncWorker(context, params, source, store);
  }
}
