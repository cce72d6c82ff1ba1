package org.obdelix.eksiengelplus.ops.engine

/** One account to act on: the nick plus, when known, the numeric id. */
data class Target(
    val nick: String,
    val id: Long?,
)
