/*
 * What an author's profile page tells: the numeric id and the registration day (days since the
 * epoch), each null when the page does not show it.
 */
package org.obdelix.eksiengelplus.eksi.client

data class AuthorProfile(val authorId: Long?, val registrationEpochDay: Long?)
