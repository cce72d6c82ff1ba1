/*
 * Builds an AuthorListViewModel from three providers: the Application, an AuthorListRepository and
 * an EksiDatabase. get() resolves all three anew on each call and passes them to newInstance,
 * which only calls the constructor. create wraps the providers, and newInstance takes values that
 * are already resolved.
 */
package org.obdelix.eksiengelplus.feature.lists;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.obdelix.eksiengelplus.database.EksiDatabase;

public final class AuthorListViewModel_Factory implements Factory<AuthorListViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<AuthorListRepository> repositoryProvider;

  private final Provider<EksiDatabase> dbProvider;

  private AuthorListViewModel_Factory(Provider<Application> applicationProvider,
      Provider<AuthorListRepository> repositoryProvider, Provider<EksiDatabase> dbProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public AuthorListViewModel get() {
    // The providers are read in the constructor's order of application, repository, then database.
    // Each call yields a new view model built from fresh provider lookups.
    return newInstance(applicationProvider.get(), repositoryProvider.get(), dbProvider.get());
  }

  public static AuthorListViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<AuthorListRepository> repositoryProvider, Provider<EksiDatabase> dbProvider) {
    return new AuthorListViewModel_Factory(applicationProvider, repositoryProvider, dbProvider);
  }

  public static AuthorListViewModel newInstance(Application application, AuthorListRepository repository,
      EksiDatabase database) {
    return new AuthorListViewModel(application, repository, database);
  }
}
