/*
 * Adds ListSyncWorker_AssistedFactory to a string-keyed map of worker factories. Its key is the
 * worker's fully qualified class name, so a lookup by that name finds this factory.
 */
package org.obdelix.eksiengelplus.feature.lists;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface ListSyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("org.obdelix.eksiengelplus.feature.lists.ListSyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      ListSyncWorker_AssistedFactory factory);
}
