/*
 * One page of nicks and numeric ids, with isLast marking the final page.
 */
package org.obdelix.eksiengelplus.eksi.client

data class RelationPage(val nicks: List<String>, val ids: List<Long>, val isLast: Boolean)
