/*
 * Sets the HiltWorkerFactory field of an existing EksiEngelPlusApp. create wraps one Provider, and
 * injectMembers fetches a value from it and passes it to injectWorkerFactory, which assigns the
 * field directly.
 */
package org.obdelix.eksiengelplus;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class EksiEngelPlusApp_MembersInjector implements MembersInjector<EksiEngelPlusApp> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private EksiEngelPlusApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  /**
   * Calls get on every injection, so injecting again replaces the field.
   */
  @Override
  public void injectMembers(EksiEngelPlusApp instance) {
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static MembersInjector<EksiEngelPlusApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new EksiEngelPlusApp_MembersInjector(workerFactoryProvider);
  }

  public static void injectWorkerFactory(EksiEngelPlusApp instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
