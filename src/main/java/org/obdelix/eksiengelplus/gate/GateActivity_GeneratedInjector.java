/*
 * Declares the hook through which a component fills the injected fields of a GateActivity.
 */
package org.obdelix.eksiengelplus.gate;

public interface GateActivity_GeneratedInjector {
  void injectGateActivity(GateActivity gateActivity);
}
