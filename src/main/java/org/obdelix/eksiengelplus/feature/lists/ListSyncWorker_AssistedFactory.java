/*
 * Declares the factory that builds a ListSyncWorker from a Context and WorkerParameters that are
 * given only at creation time.
 */
package org.obdelix.eksiengelplus.feature.lists;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface ListSyncWorker_AssistedFactory extends WorkerAssistedFactory<ListSyncWorker> {
}
