/*
 * Builds RoomListSyncStore objects for Dagger: create wraps a Provider of EksiDatabase, and each
 * get call takes a database from that provider and hands it to newInstance, which calls the
 * constructor.
 */
package org.obdelix.eksiengelplus.feature.lists;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.obdelix.eksiengelplus.database.EksiDatabase;

public final class RoomListSyncStore_Factory implements Factory<RoomListSyncStore> {
  private final Provider<EksiDatabase> dbProvider;

  private RoomListSyncStore_Factory(Provider<EksiDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public RoomListSyncStore get() {
    // A new store is built on every call; whether the database is shared is up to the provider.
    return newInstance(dbProvider.get());
  }

  public static RoomListSyncStore_Factory create(Provider<EksiDatabase> dbProvider) {
    return new RoomListSyncStore_Factory(dbProvider);
  }

  public static RoomListSyncStore newInstance(EksiDatabase db) {
    return new RoomListSyncStore(db);
  }
}
