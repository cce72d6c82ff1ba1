/*
 * Creates UpdateGate instances. Each get() asks the Context provider for a Context and calls the
 * UpdateGate constructor through newInstance, so every call yields a new object.
 */
package org.obdelix.eksiengelplus.gate;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UpdateGate_Factory implements Factory<UpdateGate> {
  private final Provider<Context> contextProvider;

  private UpdateGate_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UpdateGate get() {
    return newInstance(contextProvider.get());
  }

  public static UpdateGate_Factory create(Provider<Context> contextProvider) {
    return new UpdateGate_Factory(contextProvider);
  }

  public static UpdateGate newInstance(Context context) {
    return new UpdateGate(context);
  }
}
