/*
 * Implements the TelemetryWorker assisted factory. It forwards the run-time Context and
 * WorkerParameters to TelemetryWorker_Factory, which adds the injected dependencies.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Implements the assisted factory by handing every create call to delegateFactory.get, where the
 * Context and WorkerParameters known only at run time meet the injected dependencies.
 */
public final class TelemetryWorker_AssistedFactory_Impl implements TelemetryWorker_AssistedFactory {
  private final TelemetryWorker_Factory delegateFactory;

  TelemetryWorker_AssistedFactory_Impl(TelemetryWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public TelemetryWorker create(Context appContext, WorkerParameters params) {
    return delegateFactory.get(appContext, params);
  }

  /**
   * Wraps one new instance in InstanceFactory, whose get returns that same instance each time;
   * createFactoryProvider below differs only in returning dagger.internal.Provider instead of
   * javax.inject.Provider.
   */
  public static Provider<TelemetryWorker_AssistedFactory> create(
      TelemetryWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TelemetryWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<TelemetryWorker_AssistedFactory> createFactoryProvider(
      TelemetryWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TelemetryWorker_AssistedFactory_Impl(delegateFactory));
  }
}
