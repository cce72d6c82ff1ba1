/*
 * Implements the OperationWorker assisted factory. create receives the app Context and
 * WorkerParameters and forwards them to OperationWorker_Factory, which supplies the injected
 * dependencies.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class OperationWorker_AssistedFactory_Impl implements OperationWorker_AssistedFactory {
  private final OperationWorker_Factory delegateFactory;

  OperationWorker_AssistedFactory_Impl(OperationWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public OperationWorker create(Context appContext, WorkerParameters params) {
    return delegateFactory.get(appContext, params);
  }

  /**
   * Each static creator wraps one new implementation in an InstanceFactory that keeps returning
   * it. There are two creators only so that either Provider type can be returned.
   */
  public static Provider<OperationWorker_AssistedFactory> create(
      OperationWorker_Factory delegateFactory) {
    return InstanceFactory.create(new OperationWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<OperationWorker_AssistedFactory> createFactoryProvider(
      OperationWorker_Factory delegateFactory) {
    return InstanceFactory.create(new OperationWorker_AssistedFactory_Impl(delegateFactory));
  }
}
