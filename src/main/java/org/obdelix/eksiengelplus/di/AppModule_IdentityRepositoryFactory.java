/*
 * Supplies an IdentityRepository by taking a Context from its provider and passing it to
 * AppModule.INSTANCE.identityRepository. get() stores nothing, so each call runs the module method
 * again and returns its result.
 */
package org.obdelix.eksiengelplus.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.obdelix.eksiengelplus.datastore.IdentityRepository;

public final class AppModule_IdentityRepositoryFactory implements Factory<IdentityRepository> {
  private final Provider<Context> contextProvider;

  private AppModule_IdentityRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IdentityRepository get() {
    return identityRepository(contextProvider.get());
  }

  public static AppModule_IdentityRepositoryFactory create(Provider<Context> contextProvider) {
    return new AppModule_IdentityRepositoryFactory(contextProvider);
  }

  public static IdentityRepository identityRepository(Context context) {
    // A null result from the module method makes checkNotNullFromProvides throw instead of handing
    // null to the caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.identityRepository(context));
  }
}
