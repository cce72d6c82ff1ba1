/*
 * Supplies AppVisibility objects, which have no dependencies. create returns the single factory
 * kept in InstanceHolder, and each get() calls the no-argument constructor again.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import dagger.internal.Factory;

public final class AppVisibility_Factory implements Factory<AppVisibility> {
  @Override
  public AppVisibility get() {
    return newInstance();
  }

  public static AppVisibility_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppVisibility newInstance() {
    return new AppVisibility();
  }

  private static final class InstanceHolder {
    static final AppVisibility_Factory INSTANCE = new AppVisibility_Factory();
  }
}
