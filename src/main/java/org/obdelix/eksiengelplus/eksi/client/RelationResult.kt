/*
 * Closed set of outcomes a relation request can report, so callers can handle every case
 * exhaustively with when.
 */
package org.obdelix.eksiengelplus.eksi.client

sealed interface RelationResult {
    data object Success : RelationResult
    data object SessionExpired : RelationResult
    data object SelfTarget : RelationResult
    data object AlreadyInState : RelationResult
    data class RateLimited(val retryAfterSeconds: Int) : RelationResult
    data class Failed(val httpCode: Int?, val code: Int?, val body: String?) : RelationResult
}
