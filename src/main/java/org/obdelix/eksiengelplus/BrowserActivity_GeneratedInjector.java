/*
 * Declares the single hook through which a component injects a BrowserActivity.
 */
package org.obdelix.eksiengelplus;

/** Interface for injecting members in {@link BrowserActivity}. */
public interface BrowserActivity_GeneratedInjector {
  void injectBrowserActivity(BrowserActivity browserActivity);
}
