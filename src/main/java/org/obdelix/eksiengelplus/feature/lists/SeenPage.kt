/*
 * One fetched page of a relation list: the users on it and whether it is the list's last page.
 */
package org.obdelix.eksiengelplus.feature.lists

internal data class SeenPage(val users: List<SeenUser>, val isLast: Boolean)
