/*
 * Ties one settings switch to one Boolean field of EksiConfig: how to read it and how to write a
 * new value into a config copy.
 */
package org.obdelix.eksiengelplus.feature.settings

import org.obdelix.eksiengelplus.datastore.EksiConfig

/**
 * The EksiConfig field behind one switch of [SettingsActivity].
 */
class SwitchBinding(
    val read: (EksiConfig) -> Boolean,
    val write: (EksiConfig, Boolean) -> EksiConfig,
)
