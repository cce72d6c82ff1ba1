/*
 * The contract every operation kind implements: the source it serves and a run over an
 * OperationContext that ends in an OperationOutcome.
 */
package org.obdelix.eksiengelplus.ops.engine

import org.obdelix.eksiengelplus.model.BanSource

/** One kind of operation, chosen by the request's [source]. */
interface OperationTask {
    val source: BanSource

    suspend fun run(ctx: OperationContext): OperationOutcome
}
