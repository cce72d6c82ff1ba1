/*
 * Posts the ongoing notification of a running operation: its progress and the pause and stop
 * (or resume) actions, whose broadcasts reach OperationCommandReceiver.
 */
package org.obdelix.eksiengelplus.ops.runtime

import javax.inject.Inject
import javax.inject.Singleton

/** The operation notification, shared by every worker run. */
@Singleton
class OpsNotifier @Inject constructor()
