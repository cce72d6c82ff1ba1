/*
 * Fills six dependency fields of a BrowserActivity that has already been constructed. create
 * stores one Provider per dependency. injectMembers then asks each Provider for a value and hands
 * it to the matching static inject method, which assigns it straight to the activity's field. The
 * static methods can also set a single field on their own, without any Provider.
 */
package org.obdelix.eksiengelplus;

import dagger.MembersInjector;
import dagger.internal.Provider;

import org.obdelix.eksiengelplus.database.EksiDatabase;
import org.obdelix.eksiengelplus.datastore.ConfigRepository;
import org.obdelix.eksiengelplus.datastore.IdentityRepository;
import org.obdelix.eksiengelplus.gate.UpdateGate;
import org.obdelix.eksiengelplus.ops.runtime.OperationReconciler;
import org.obdelix.eksiengelplus.webview.SessionMonitor;

public final class BrowserActivity_MembersInjector implements MembersInjector<BrowserActivity> {
  private final Provider<SessionMonitor> sessionMonitorProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<OperationReconciler> reconcilerProvider;

  private final Provider<EksiDatabase> dbProvider;

  private final Provider<IdentityRepository> identityRepositoryProvider;

  private final Provider<UpdateGate> updateGateProvider;

  /**
   * Private, so create is the only way to obtain an instance. The Providers are kept, not their
   * values, so nothing is fetched until injectMembers runs.
   */
  private BrowserActivity_MembersInjector(Provider<SessionMonitor> sessionMonitorProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<OperationReconciler> reconcilerProvider, Provider<EksiDatabase> dbProvider,
      Provider<IdentityRepository> identityRepositoryProvider,
      Provider<UpdateGate> updateGateProvider) {
    this.sessionMonitorProvider = sessionMonitorProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.reconcilerProvider = reconcilerProvider;
    this.dbProvider = dbProvider;
    this.identityRepositoryProvider = identityRepositoryProvider;
    this.updateGateProvider = updateGateProvider;
  }

  @Override
  public void injectMembers(BrowserActivity instance) {
    // Fetches values in declaration order, one get per field on every call. Injecting the same
    // activity twice asks each Provider again and overwrites all six fields.
    injectSessionMonitor(instance, sessionMonitorProvider.get());
    injectConfigRepository(instance, configRepositoryProvider.get());
    injectReconciler(instance, reconcilerProvider.get());
    injectDb(instance, dbProvider.get());
    injectIdentityRepository(instance, identityRepositoryProvider.get());
    injectUpdateGate(instance, updateGateProvider.get());
  }

  /**
   * Each argument is a distinct Provider type, so passing them in an order other than the
   * constructor's would not compile.
   */
  public static MembersInjector<BrowserActivity> create(
      Provider<SessionMonitor> sessionMonitorProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<OperationReconciler> reconcilerProvider, Provider<EksiDatabase> dbProvider,
      Provider<IdentityRepository> identityRepositoryProvider,
      Provider<UpdateGate> updateGateProvider) {
    return new BrowserActivity_MembersInjector(sessionMonitorProvider, configRepositoryProvider, reconcilerProvider, dbProvider, identityRepositoryProvider, updateGateProvider);
  }

  /**
   * Assigns without any null check and replaces any earlier value. The field it writes cannot be
   * private, since this class sets it directly.
   */
  public static void injectSessionMonitor(BrowserActivity instance,
      SessionMonitor sessionMonitor) {
    instance.sessionMonitor = sessionMonitor;
  }

  public static void injectConfigRepository(BrowserActivity instance,
      ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectReconciler(BrowserActivity instance, OperationReconciler reconciler) {
    instance.reconciler = reconciler;
  }

  public static void injectDb(BrowserActivity instance, EksiDatabase db) {
    instance.db = db;
  }

  public static void injectIdentityRepository(BrowserActivity instance,
      IdentityRepository identityRepository) {
    instance.identityRepository = identityRepository;
  }

  public static void injectUpdateGate(BrowserActivity instance, UpdateGate updateGate) {
    instance.updateGate = updateGate;
  }
}
