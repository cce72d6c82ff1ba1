/*
 * Supplies BaseUrlHolder objects. The factory is one shared instance, built lazily in
 * InstanceHolder, and each get() builds a new holder with no dependencies.
 */
package org.obdelix.eksiengelplus.network.di;

import dagger.internal.Factory;

public final class BaseUrlHolder_Factory implements Factory<BaseUrlHolder> {
  @Override
  public BaseUrlHolder get() {
    return newInstance();
  }

  public static BaseUrlHolder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BaseUrlHolder newInstance() {
    return new BaseUrlHolder();
  }

  private static final class InstanceHolder {
    static final BaseUrlHolder_Factory INSTANCE = new BaseUrlHolder_Factory();
  }
}
