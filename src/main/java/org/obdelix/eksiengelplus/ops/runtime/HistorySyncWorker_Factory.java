/*
 * Builds HistorySyncWorker objects by combining the two values known only at run time, a Context
 * and WorkerParameters, with a HistorySync taken from the provider on each get() call. It does not
 * implement Factory, because get needs arguments. HistorySyncWorker_AssistedFactory_Impl calls it.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

public final class HistorySyncWorker_Factory {
  private final Provider<HistorySync> syncProvider;

  private HistorySyncWorker_Factory(Provider<HistorySync> syncProvider) {
    this.syncProvider = syncProvider;
  }

  public HistorySyncWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, syncProvider.get());
  }

  public static HistorySyncWorker_Factory create(Provider<HistorySync> syncProvider) {
    return new HistorySyncWorker_Factory(syncProvider);
  }

  public static HistorySyncWorker newInstance(Context context, WorkerParameters params,
      HistorySync sync) {
    return new HistorySyncWorker(context, params, sync);
  }
}
