/*
 * Declares one method that takes an AuthorListActivity to have its dependencies filled in.
 */
package org.obdelix.eksiengelplus.feature.lists;

public interface AuthorListActivity_GeneratedInjector {
  void injectAuthorListActivity(AuthorListActivity authorListActivity);
}
