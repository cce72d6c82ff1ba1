/*
 * Adds the HistorySyncWorker assisted factory to the string-keyed map of worker factories. The key
 * must equal the worker's fully qualified class name, or a lookup by that name finds nothing.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface HistorySyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("org.obdelix.eksiengelplus.ops.runtime.HistorySyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      HistorySyncWorker_AssistedFactory factory);
}
