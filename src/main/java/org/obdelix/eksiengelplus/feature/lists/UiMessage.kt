package org.obdelix.eksiengelplus.feature.lists

/** A message shown via [showMessage]. */
internal data class UiMessage(val text: String, val showOperations: Boolean = false)
