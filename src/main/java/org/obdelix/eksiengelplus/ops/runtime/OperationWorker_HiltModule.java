/*
 * Registers the OperationWorker assisted factory in the string-keyed map of worker factories. The
 * key string is the worker's fully qualified class name and must change if the class is moved or
 * renamed.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface OperationWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("org.obdelix.eksiengelplus.ops.runtime.OperationWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(OperationWorker_AssistedFactory factory);
}
