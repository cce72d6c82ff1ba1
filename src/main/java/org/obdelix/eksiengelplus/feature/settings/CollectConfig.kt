/*
 * Feeds every emitted config to an OnCreateConfigCollector, suspending for as long as the flow
 * keeps emitting.
 */
package org.obdelix.eksiengelplus.feature.settings

internal suspend inline fun SettingsActivity.collectConfig() {
    configRepository.config.collect(OnCreateConfigCollector(this))
}
