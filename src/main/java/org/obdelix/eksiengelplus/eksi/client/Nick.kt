/*
 * A user's nick as the site shows it, kept apart from plain strings in scraped follow lists.
 */
package org.obdelix.eksiengelplus.eksi.client

@JvmInline
value class Nick(val value: String)
