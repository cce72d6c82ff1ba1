/*
 * Supplies KeyModule's constant true as a boxed Boolean. create always returns the same single
 * instance.
 */
package org.obdelix.eksiengelplus.feature.lists;

import dagger.internal.Factory;

public final class ListsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ListsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ListsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized the first time create runs, which builds the shared instance
   * exactly once.
   */
  private static final class InstanceHolder {
    static final ListsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ListsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
