/*
 * Adds the TelemetryWorker assisted factory to the string-keyed map of worker factories, under the
 * worker's fully qualified class name.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface TelemetryWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("org.obdelix.eksiengelplus.ops.runtime.TelemetryWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(TelemetryWorker_AssistedFactory factory);
}
