/*
 * Registers AuthorListViewModel in two Dagger maps keyed lazily by its class. BindsModule maps the
 * class to the instance, typed as ViewModel, and KeyModule maps the same class to a constant.
 * Private constructors keep both classes from being instantiated.
 */
package org.obdelix.eksiengelplus.feature.lists;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthorListViewModel_HiltModules {
  private AuthorListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AuthorListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AuthorListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AuthorListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is always true, so only the presence of the class key tells entries apart.
      return true;
    }
  }
}
