/*
 * Builds the settings Maintenance object. get() takes an EksiDatabase and then a Context from its
 * two providers and passes them to SettingsModule.INSTANCE.maintenance. create only stores the
 * providers. The static maintenance method lets a caller that already holds both values skip the
 * providers.
 */
package org.obdelix.eksiengelplus.feature.settings.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.obdelix.eksiengelplus.database.EksiDatabase;
import org.obdelix.eksiengelplus.feature.settings.Maintenance;

public final class SettingsModule_MaintenanceFactory implements Factory<Maintenance> {
  private final Provider<EksiDatabase> dbProvider;

  private final Provider<Context> contextProvider;

  private SettingsModule_MaintenanceFactory(Provider<EksiDatabase> dbProvider,
      Provider<Context> contextProvider) {
    this.dbProvider = dbProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public Maintenance get() {
    return maintenance(dbProvider.get(), contextProvider.get());
  }

  public static SettingsModule_MaintenanceFactory create(Provider<EksiDatabase> dbProvider,
      Provider<Context> contextProvider) {
    return new SettingsModule_MaintenanceFactory(dbProvider, contextProvider);
  }

  public static Maintenance maintenance(EksiDatabase db, Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null Maintenance never reaches a caller.
    return Preconditions.checkNotNullFromProvides(SettingsModule.INSTANCE.maintenance(db, context));
  }
}
