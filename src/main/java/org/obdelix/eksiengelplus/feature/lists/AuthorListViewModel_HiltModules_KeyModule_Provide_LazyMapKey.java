/*
 * Holds the AuthorListViewModel class name as a lazy map key string, together with a field of that
 * class's type.
 */
package org.obdelix.eksiengelplus.feature.lists;

public final class AuthorListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AuthorListViewModel keepFieldType;

  public static String lazyClassKeyName = "org.obdelix.eksiengelplus.feature.lists.AuthorListViewModel";
}
