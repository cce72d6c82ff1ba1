/*
 * IOException that carries the response status code and its URL.
 */
package org.obdelix.eksiengelplus.eksi.client

import java.io.IOException

class HttpStatusException(val code: Int, val url: String) : IOException("HTTP $code for $url")
