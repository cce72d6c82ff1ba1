/*
 * Builds an OperationTask from an OperationRequest; because it is a fun interface, a lambda can
 * implement it.
 */
package org.obdelix.eksiengelplus.ops.runtime

import org.obdelix.eksiengelplus.ops.engine.OperationRequest
import org.obdelix.eksiengelplus.ops.engine.OperationTask

/**
 * Builds the domain [OperationTask] for a request.
 */
fun interface OperationTaskFactory {
    fun create(request: OperationRequest): OperationTask
}
