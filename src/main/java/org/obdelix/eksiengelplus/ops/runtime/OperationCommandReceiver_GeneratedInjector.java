/*
 * Declares how a component injects the fields of an OperationCommandReceiver.
 */
package org.obdelix.eksiengelplus.ops.runtime;

public interface OperationCommandReceiver_GeneratedInjector {
  void injectOperationCommandReceiver(OperationCommandReceiver operationCommandReceiver);
}
