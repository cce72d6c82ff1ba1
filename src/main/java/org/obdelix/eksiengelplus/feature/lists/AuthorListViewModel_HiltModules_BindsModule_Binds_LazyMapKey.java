/*
 * Holds the fully qualified AuthorListViewModel name as the string form of its lazy class key,
 * next to a field typed with the class.
 */
package org.obdelix.eksiengelplus.feature.lists;

public final class AuthorListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AuthorListViewModel keepFieldType;

  public static String lazyClassKeyName = "org.obdelix.eksiengelplus.feature.lists.AuthorListViewModel";
}
