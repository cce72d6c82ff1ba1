package org.obdelix.eksiengelplus;

/**
 * Collection of dependencies used for Component ordering.
 */
public final class EksiEngelPlusApp_ComponentTreeDeps {
}
