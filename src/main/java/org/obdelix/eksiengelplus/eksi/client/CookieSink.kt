/*
 * Receives raw Set-Cookie header values together with the request URL.
 */
package org.obdelix.eksiengelplus.eksi.client

interface CookieSink { fun store(url: String, setCookie: String) }
