/*
 * One user on a follower or followee list: the nick and, when the page shows it, the numeric id.
 */
package org.obdelix.eksiengelplus.eksi.client

data class FollowUser(val nick: Nick, val id: Long?)
