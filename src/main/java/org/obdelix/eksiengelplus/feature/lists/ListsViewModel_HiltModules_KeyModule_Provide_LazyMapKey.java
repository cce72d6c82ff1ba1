/*
 * Holds ListsViewModel's fully qualified name as a lazy key string, beside a field of that type.
 */
package org.obdelix.eksiengelplus.feature.lists;

public final class ListsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ListsViewModel keepFieldType;

  public static String lazyClassKeyName = "org.obdelix.eksiengelplus.feature.lists.ListsViewModel";
}
