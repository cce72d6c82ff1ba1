/*
 * Declares the method that injects dependencies into a SettingsActivity.
 */
package org.obdelix.eksiengelplus.feature.settings;

public interface SettingsActivity_GeneratedInjector {
  void injectSettingsActivity(SettingsActivity settingsActivity);
}
