/*
 * Supplies KeyModule's constant true as a boxed Boolean. create always returns one shared
 * instance.
 */
package org.obdelix.eksiengelplus.feature.lists;

import dagger.internal.Factory;

public final class AuthorListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AuthorListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AuthorListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building that instance until create first touches it. JVM class
   * initialization then makes the setup run only once.
   */
  private static final class InstanceHolder {
    static final AuthorListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AuthorListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
