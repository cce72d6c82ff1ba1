/*
 * Supplies a ConfigRepository by taking a Context from its provider and passing it to
 * AppModule.INSTANCE.configRepository. get() keeps no instance of its own, so every call runs the
 * module method again and returns whatever it builds.
 */
package org.obdelix.eksiengelplus.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.obdelix.eksiengelplus.datastore.ConfigRepository;

public final class AppModule_ConfigRepositoryFactory implements Factory<ConfigRepository> {
  private final Provider<Context> contextProvider;

  private AppModule_ConfigRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ConfigRepository get() {
    return configRepository(contextProvider.get());
  }

  public static AppModule_ConfigRepositoryFactory create(Provider<Context> contextProvider) {
    return new AppModule_ConfigRepositoryFactory(contextProvider);
  }

  public static ConfigRepository configRepository(Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so a null repository
    // never leaves this factory.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.configRepository(context));
  }
}
