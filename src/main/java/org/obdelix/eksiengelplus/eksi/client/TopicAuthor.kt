/*
 * One author of a title's entries: the nick and, when the page shows it, the numeric author id.
 */
package org.obdelix.eksiengelplus.eksi.client

data class TopicAuthor(val nick: String, val authorId: Long?)
