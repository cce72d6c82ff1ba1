/*
 * Fills seven fields of an OperationsActivity that already exists: the database, command bus,
 * waits, collecting, reconciler, config and history sync. The providers are stored at
 * construction, and injectMembers resolves each one once per call. It assigns the results through
 * static setters, which can also be called alone to set a single field. Those setters write the
 * activity's fields directly, so the fields cannot be private.
 */
package org.obdelix.eksiengelplus.feature.lists;

import dagger.MembersInjector;
import dagger.internal.Provider;

import org.obdelix.eksiengelplus.database.EksiDatabase;
import org.obdelix.eksiengelplus.datastore.ConfigRepository;
import org.obdelix.eksiengelplus.ops.runtime.HistorySync;
import org.obdelix.eksiengelplus.ops.runtime.OperationCollecting;
import org.obdelix.eksiengelplus.ops.runtime.OperationCommandBus;
import org.obdelix.eksiengelplus.ops.runtime.OperationReconciler;
import org.obdelix.eksiengelplus.ops.runtime.OperationWaits;

/**
 * Keeps one provider per injected field. Nothing is resolved until injectMembers runs, so the
 * values come from the providers at injection time, not at construction.
 */
public final class OperationsActivity_MembersInjector implements MembersInjector<OperationsActivity> {
  private final Provider<EksiDatabase> dbProvider;

  private final Provider<OperationCommandBus> commandsProvider;

  private final Provider<OperationWaits> waitsProvider;

  private final Provider<OperationCollecting> collectingProvider;

  private final Provider<OperationReconciler> reconcilerProvider;

  private final Provider<ConfigRepository> configProvider;

  private final Provider<HistorySync> historySyncProvider;

  private OperationsActivity_MembersInjector(Provider<EksiDatabase> dbProvider,
      Provider<OperationCommandBus> commandsProvider, Provider<OperationWaits> waitsProvider,
      Provider<OperationCollecting> collectingProvider,
      Provider<OperationReconciler> reconcilerProvider, Provider<ConfigRepository> configProvider,
      Provider<HistorySync> historySyncProvider) {
    this.dbProvider = dbProvider;
    this.commandsProvider = commandsProvider;
    this.waitsProvider = waitsProvider;
    this.collectingProvider = collectingProvider;
    this.reconcilerProvider = reconcilerProvider;
    this.configProvider = configProvider;
    this.historySyncProvider = historySyncProvider;
  }

  /**
   * Fields are assigned in a fixed order, from db first to historySync last. Each provider's get()
   * runs just before its own field is set. If a provider throws, the fields already set keep their
   * values and the later ones stay as they were. Calling this twice runs every provider again and
   * overwrites all seven fields.
   */
  @Override
  public void injectMembers(OperationsActivity instance) {
    injectDb(instance, dbProvider.get());
    injectCommands(instance, commandsProvider.get());
    injectWaits(instance, waitsProvider.get());
    injectCollecting(instance, collectingProvider.get());
    injectReconciler(instance, reconcilerProvider.get());
    injectConfig(instance, configProvider.get());
    injectHistorySync(instance, historySyncProvider.get());
  }

  /**
   * Returns the injector typed only as MembersInjector. The arguments keep the constructor's order
   * from db through historySync, and since the seven provider types all differ, the compiler
   * catches a swapped pair.
   */
  public static MembersInjector<OperationsActivity> create(Provider<EksiDatabase> dbProvider,
      Provider<OperationCommandBus> commandsProvider, Provider<OperationWaits> waitsProvider,
      Provider<OperationCollecting> collectingProvider,
      Provider<OperationReconciler> reconcilerProvider, Provider<ConfigRepository> configProvider,
      Provider<HistorySync> historySyncProvider) {
    return new OperationsActivity_MembersInjector(dbProvider, commandsProvider, waitsProvider, collectingProvider, reconcilerProvider, configProvider, historySyncProvider);
  }

  /**
   * Each static setter is a plain field assignment with no null check. Passing null therefore
   * clears the field, and any later call replaces the earlier value.
   */
  public static void injectDb(OperationsActivity instance, EksiDatabase db) {
    instance.db = db;
  }

  public static void injectCommands(OperationsActivity instance,
      OperationCommandBus commands) {
    instance.commands = commands;
  }

  public static void injectWaits(OperationsActivity instance, OperationWaits waits) {
    instance.waits = waits;
  }

  public static void injectCollecting(OperationsActivity instance,
      OperationCollecting collecting) {
    instance.collecting = collecting;
  }

  public static void injectReconciler(OperationsActivity instance,
      OperationReconciler reconciler) {
    instance.reconciler = reconciler;
  }

  public static void injectConfig(OperationsActivity instance, ConfigRepository config) {
    instance.config = config;
  }

  /**
   * historySync is the last field written by injectMembers, so it is set only if every earlier
   * provider returned without throwing.
   */
  public static void injectHistorySync(OperationsActivity instance,
      HistorySync historySync) {
    instance.historySync = historySync;
  }
}
