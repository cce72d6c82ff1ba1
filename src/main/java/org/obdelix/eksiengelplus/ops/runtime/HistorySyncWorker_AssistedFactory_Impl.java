/*
 * Implements the HistorySyncWorker assisted factory. It forwards the run-time Context and
 * WorkerParameters to HistorySyncWorker_Factory, which adds the injected HistorySync.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class HistorySyncWorker_AssistedFactory_Impl implements HistorySyncWorker_AssistedFactory {
  private final HistorySyncWorker_Factory delegateFactory;

  HistorySyncWorker_AssistedFactory_Impl(HistorySyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public HistorySyncWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  /**
   * Both static creators wrap a new implementation in an InstanceFactory, which returns that same
   * object on every get(). They differ only in the Provider type they return: javax.inject or
   * dagger.internal.
   */
  public static Provider<HistorySyncWorker_AssistedFactory> create(
      HistorySyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new HistorySyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<HistorySyncWorker_AssistedFactory> createFactoryProvider(
      HistorySyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new HistorySyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
