/*
 * Declares the assisted factory type for building TelemetryWorker instances from a Context and
 * WorkerParameters.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface TelemetryWorker_AssistedFactory extends WorkerAssistedFactory<TelemetryWorker> {
}
