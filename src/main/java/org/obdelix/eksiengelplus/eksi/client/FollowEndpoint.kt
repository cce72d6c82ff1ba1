/*
 * Pairs each relation direction with its lowercase path segment string.
 */
package org.obdelix.eksiengelplus.eksi.client

enum class FollowEndpoint(val path: String) { FOLLOWER("follower"), FOLLOWING("following") }
