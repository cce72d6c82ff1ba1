/*
 * Fills the gate field of a GateActivity. injectMembers asks the provider for an UpdateGate on
 * every call and assigns it through the static injectGate.
 */
package org.obdelix.eksiengelplus.gate;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class GateActivity_MembersInjector implements MembersInjector<GateActivity> {
  private final Provider<UpdateGate> gateProvider;

  private GateActivity_MembersInjector(Provider<UpdateGate> gateProvider) {
    this.gateProvider = gateProvider;
  }

  @Override
  public void injectMembers(GateActivity instance) {
    injectGate(instance, gateProvider.get());
  }

  public static MembersInjector<GateActivity> create(Provider<UpdateGate> gateProvider) {
    return new GateActivity_MembersInjector(gateProvider);
  }

  public static void injectGate(GateActivity instance, UpdateGate gate) {
    // The field is assigned directly, so gate must stay non-private and visible in this package.
    instance.gate = gate;
  }
}
