/*
 * IOException subclass whose message carries the given expiry reason.
 */
package org.obdelix.eksiengelplus.eksi.client

import java.io.IOException

class SessionExpiredException(val reason: String) : IOException("session expired: $reason")
