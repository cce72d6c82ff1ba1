/*
 * Declares one method that takes a ListsActivity to have its dependencies filled in.
 */
package org.obdelix.eksiengelplus.feature.lists;

public interface ListsActivity_GeneratedInjector {
  void injectListsActivity(ListsActivity listsActivity);
}
