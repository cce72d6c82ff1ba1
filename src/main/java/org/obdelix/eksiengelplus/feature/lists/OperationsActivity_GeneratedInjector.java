/*
 * Declares one method that takes an OperationsActivity to have its dependencies filled in.
 */
package org.obdelix.eksiengelplus.feature.lists;

public interface OperationsActivity_GeneratedInjector {
  void injectOperationsActivity(OperationsActivity operationsActivity);
}
