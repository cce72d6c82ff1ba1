/*
 * Fills the configRepository, maintenance and historySync fields of a SettingsActivity from three
 * Dagger providers. create captures the providers; injectMembers then asks each provider for a
 * value and assigns it through the matching static setter. Each setter writes the field directly,
 * so those fields must be visible from this package.
 */
package org.obdelix.eksiengelplus.feature.settings;

import dagger.MembersInjector;
import dagger.internal.Provider;

import org.obdelix.eksiengelplus.datastore.ConfigRepository;
import org.obdelix.eksiengelplus.ops.runtime.HistorySync;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<Maintenance> maintenanceProvider;

  private final Provider<HistorySync> historySyncProvider;

  private SettingsActivity_MembersInjector(Provider<ConfigRepository> configRepositoryProvider,
      Provider<Maintenance> maintenanceProvider, Provider<HistorySync> historySyncProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.maintenanceProvider = maintenanceProvider;
    this.historySyncProvider = historySyncProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<ConfigRepository> configRepositoryProvider, Provider<Maintenance> maintenanceProvider,
      Provider<HistorySync> historySyncProvider) {
    return new SettingsActivity_MembersInjector(configRepositoryProvider, maintenanceProvider, historySyncProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // The order is config, then maintenance, then history sync. Each provider is asked again on
    // every call, so injecting the same activity twice replaces all three fields.
    injectConfigRepository(instance, configRepositoryProvider.get());
    injectMaintenance(instance, maintenanceProvider.get());
    injectHistorySync(instance, historySyncProvider.get());
  }

  /**
   * These static setters let other code assign one field on its own, without going through the
   * providers.
   */
  public static void injectConfigRepository(SettingsActivity instance,
      ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectMaintenance(SettingsActivity instance, Maintenance maintenance) {
    instance.maintenance = maintenance;
  }

  public static void injectHistorySync(SettingsActivity instance, HistorySync historySync) {
    instance.historySync = historySync;
  }
}
