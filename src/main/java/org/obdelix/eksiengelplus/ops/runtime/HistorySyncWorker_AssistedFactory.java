/*
 * Declares the assisted factory type through which HistorySyncWorker instances are built from a
 * Context and WorkerParameters.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface HistorySyncWorker_AssistedFactory extends WorkerAssistedFactory<HistorySyncWorker> {
}
