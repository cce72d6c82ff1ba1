/*
 * What an author's profile page tells: the numeric id and the registration day (days since the
 * epoch), each null when the page does not show it, and whether the account is a novice.
 */
package org.obdelix.eksiengelplus.eksi.client

data class AuthorProfile(val authorId: Long?, val registrationEpochDay: Long?, val novice: Boolean = false)
