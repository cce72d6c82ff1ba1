/*
 * Creates OperationReconciler objects from an EksiDatabase, a WorkManager and an
 * OperationCommandBus. get() resolves them in that order, because Java evaluates arguments left to
 * right, and passes them to the constructor through newInstance. Every call produces a new
 * reconciler. create only stores the providers, so nothing is resolved until get() runs.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import androidx.work.WorkManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.obdelix.eksiengelplus.database.EksiDatabase;

public final class OperationReconciler_Factory implements Factory<OperationReconciler> {
  private final Provider<EksiDatabase> dbProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<OperationCommandBus> commandsProvider;

  private OperationReconciler_Factory(Provider<EksiDatabase> dbProvider,
      Provider<WorkManager> workManagerProvider, Provider<OperationCommandBus> commandsProvider) {
    this.dbProvider = dbProvider;
    this.workManagerProvider = workManagerProvider;
    this.commandsProvider = commandsProvider;
  }

  @Override
  public OperationReconciler get() {
    return newInstance(dbProvider.get(), workManagerProvider.get(), commandsProvider.get());
  }

  public static OperationReconciler_Factory create(Provider<EksiDatabase> dbProvider,
      Provider<WorkManager> workManagerProvider, Provider<OperationCommandBus> commandsProvider) {
    return new OperationReconciler_Factory(dbProvider, workManagerProvider, commandsProvider);
  }

  /**
   * The argument order here must match the OperationReconciler constructor.
   */
  public static OperationReconciler newInstance(EksiDatabase db, WorkManager workManager,
      OperationCommandBus commands) {
    return new OperationReconciler(db, workManager, commands);
  }
}
