/*
 * Declares the assisted factory type used to build OperationWorker instances from an app Context
 * and WorkerParameters.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface OperationWorker_AssistedFactory extends WorkerAssistedFactory<OperationWorker> {
}
