/*
 * Applies one switch change to the stored config by passing the current config and the checked
 * state to write.
 */
package org.obdelix.eksiengelplus.feature.settings

import org.obdelix.eksiengelplus.datastore.EksiConfig

internal suspend inline fun SettingsActivity.runConfigUpdate(crossinline write: (EksiConfig, Boolean) -> EksiConfig, checked: Boolean) {
    configRepository.update { config -> write(config, checked) }
}
