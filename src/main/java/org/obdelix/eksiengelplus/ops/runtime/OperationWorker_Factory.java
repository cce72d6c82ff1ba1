/*
 * Assembles OperationWorker objects by joining the two per-run values, an app Context and
 * WorkerParameters, with twelve injected collaborators held as providers. create only stores the
 * providers. get resolves all twelve each time it is called, so every worker receives whatever
 * each provider yields at that moment, and nothing is cached here.
 * OperationWorker_AssistedFactory_Impl is the caller of get.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

import java.util.Optional;

import org.obdelix.eksiengelplus.database.EksiDatabase;
import org.obdelix.eksiengelplus.datastore.ConfigRepository;
import org.obdelix.eksiengelplus.datastore.IdentityRepository;
import org.obdelix.eksiengelplus.eksi.client.ScrapeClient;

public final class OperationWorker_Factory {
  /**
   * There is one provider for each injected constructor argument, kept in the same order as the
   * constructor.
   */
  private final Provider<EksiDatabase> dbProvider;

  private final Provider<OperationCommandBus> commandsProvider;

  private final Provider<OperationWaits> waitsProvider;

  private final Provider<OperationCollecting> collectingProvider;

  private final Provider<OpsNotifier> notifierProvider;

  private final Provider<OperationTaskFactory> taskFactoryProvider;

  private final Provider<PacerStateStore> pacerStateProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<IdentityRepository> identityRepositoryProvider;

  private final Provider<ScrapeClient> scrapeProvider;

  private final Provider<AppVisibility> visibilityProvider;

  /**
   * This provider yields an Optional, so a worker can be built with no RunGate present and must
   * handle an empty value.
   */
  private final Provider<Optional<RunGate>> runGateProvider;

  private OperationWorker_Factory(Provider<EksiDatabase> dbProvider,
      Provider<OperationCommandBus> commandsProvider, Provider<OperationWaits> waitsProvider,
      Provider<OperationCollecting> collectingProvider, Provider<OpsNotifier> notifierProvider,
      Provider<OperationTaskFactory> taskFactoryProvider,
      Provider<PacerStateStore> pacerStateProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<IdentityRepository> identityRepositoryProvider, Provider<ScrapeClient> scrapeProvider,
      Provider<AppVisibility> visibilityProvider, Provider<Optional<RunGate>> runGateProvider) {
    this.dbProvider = dbProvider;
    this.commandsProvider = commandsProvider;
    this.waitsProvider = waitsProvider;
    this.collectingProvider = collectingProvider;
    this.notifierProvider = notifierProvider;
    this.taskFactoryProvider = taskFactoryProvider;
    this.pacerStateProvider = pacerStateProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.identityRepositoryProvider = identityRepositoryProvider;
    this.scrapeProvider = scrapeProvider;
    this.visibilityProvider = visibilityProvider;
    this.runGateProvider = runGateProvider;
  }

  /**
   * The providers are resolved in the listed order because Java evaluates arguments left to right.
   * If one provider fails, the later ones never run and no worker is created.
   */
  public OperationWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, dbProvider.get(), commandsProvider.get(), waitsProvider.get(), collectingProvider.get(), notifierProvider.get(), taskFactoryProvider.get(), pacerStateProvider.get(), configRepositoryProvider.get(), identityRepositoryProvider.get(), scrapeProvider.get(), visibilityProvider.get(), runGateProvider.get());
  }

  /**
   * Every argument becomes a field unchanged; no provider is called until get runs.
   */
  public static OperationWorker_Factory create(Provider<EksiDatabase> dbProvider,
      Provider<OperationCommandBus> commandsProvider, Provider<OperationWaits> waitsProvider,
      Provider<OperationCollecting> collectingProvider, Provider<OpsNotifier> notifierProvider,
      Provider<OperationTaskFactory> taskFactoryProvider,
      Provider<PacerStateStore> pacerStateProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<IdentityRepository> identityRepositoryProvider, Provider<ScrapeClient> scrapeProvider,
      Provider<AppVisibility> visibilityProvider, Provider<Optional<RunGate>> runGateProvider) {
    return new OperationWorker_Factory(dbProvider, commandsProvider, waitsProvider, collectingProvider, notifierProvider, taskFactoryProvider, pacerStateProvider, configRepositoryProvider, identityRepositoryProvider, scrapeProvider, visibilityProvider, runGateProvider);
  }

  /**
   * The argument order must match the OperationWorker constructor exactly: Context and
   * WorkerParameters first, then the twelve resolved dependencies in field order. Callers that
   * already hold every value can call this directly and skip the providers.
   */
  public static OperationWorker newInstance(Context appContext, WorkerParameters params,
      EksiDatabase db, OperationCommandBus commands, OperationWaits waits,
      OperationCollecting collecting, OpsNotifier notifier, OperationTaskFactory taskFactory,
      PacerStateStore pacerState, ConfigRepository configRepository,
      IdentityRepository identityRepository, ScrapeClient scrape, AppVisibility visibility,
      Optional<RunGate> runGate) {
    return new OperationWorker(appContext, params, db, commands, waits, collecting, notifier, taskFactory, pacerState, configRepository, identityRepository, scrape, visibility, runGate);
  }
}
