/*
 * Private shorthand that builds a RelationResult.RateLimited with the given retry seconds.
 */
package org.obdelix.eksiengelplus.eksi.client

private fun RateLimited(seconds: Int) = RelationResult.RateLimited(seconds)
