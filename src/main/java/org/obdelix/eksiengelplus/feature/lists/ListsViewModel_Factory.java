/*
 * Builds a ListsViewModel from providers of the Application, an EksiDatabase and a
 * ConfigRepository. It resolves all three on every get() call and keeps no view model. create
 * wraps the providers, and newInstance takes resolved values and only calls the constructor.
 */
package org.obdelix.eksiengelplus.feature.lists;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.obdelix.eksiengelplus.database.EksiDatabase;
import org.obdelix.eksiengelplus.datastore.ConfigRepository;

public final class ListsViewModel_Factory implements Factory<ListsViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<EksiDatabase> dbProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private ListsViewModel_Factory(Provider<Application> applicationProvider,
      Provider<EksiDatabase> dbProvider, Provider<ConfigRepository> configRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.dbProvider = dbProvider;
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public ListsViewModel get() {
    // The arguments follow the constructor's order of application, database, then config. The
    // ConfigRepository arrives in the constructor parameter named repository.
    return newInstance(applicationProvider.get(), dbProvider.get(), configRepositoryProvider.get());
  }

  public static ListsViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<EksiDatabase> dbProvider, Provider<ConfigRepository> configRepositoryProvider) {
    return new ListsViewModel_Factory(applicationProvider, dbProvider, configRepositoryProvider);
  }

  public static ListsViewModel newInstance(Application application, EksiDatabase database,
      ConfigRepository repository) {
    return new ListsViewModel(application, database, repository);
  }
}
