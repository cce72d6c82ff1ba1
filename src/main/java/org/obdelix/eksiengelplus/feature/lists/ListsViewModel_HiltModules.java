/*
 * Registers ListsViewModel in two Dagger maps keyed lazily by its class. BindsModule maps the
 * class to the instance, typed as ViewModel, and KeyModule maps it to a constant.
 */
package org.obdelix.eksiengelplus.feature.lists;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ListsViewModel_HiltModules {
  private ListsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ListsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ListsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ListsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is always true, so the entry only records that the key exists.
      return true;
    }
  }
}
