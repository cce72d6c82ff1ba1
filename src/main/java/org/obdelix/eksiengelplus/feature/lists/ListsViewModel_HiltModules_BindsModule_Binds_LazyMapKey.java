/*
 * Holds ListsViewModel's fully qualified name as its lazy class key string, beside a field of that
 * type.
 */
package org.obdelix.eksiengelplus.feature.lists;

public final class ListsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ListsViewModel keepFieldType;

  public static String lazyClassKeyName = "org.obdelix.eksiengelplus.feature.lists.ListsViewModel";
}
