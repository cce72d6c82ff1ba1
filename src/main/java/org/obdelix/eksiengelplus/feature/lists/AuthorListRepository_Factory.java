/*
 * Builds an AuthorListRepository from an EksiDatabase that it draws from dbProvider on every get()
 * call. No repository is kept between calls. The static newInstance lets a caller that already
 * holds a database skip the provider.
 */
package org.obdelix.eksiengelplus.feature.lists;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.obdelix.eksiengelplus.database.EksiDatabase;

public final class AuthorListRepository_Factory implements Factory<AuthorListRepository> {
  private final Provider<EksiDatabase> dbProvider;

  private AuthorListRepository_Factory(Provider<EksiDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public AuthorListRepository get() {
    return newInstance(dbProvider.get());
  }

  public static AuthorListRepository_Factory create(Provider<EksiDatabase> dbProvider) {
    return new AuthorListRepository_Factory(dbProvider);
  }

  public static AuthorListRepository newInstance(EksiDatabase db) {
    return new AuthorListRepository(db);
  }
}
