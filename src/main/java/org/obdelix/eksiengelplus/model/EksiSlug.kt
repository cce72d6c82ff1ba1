/*
 * Turns a nick or a title into the site's URL slug: Turkish-aware lower case, Turkish letters as
 * ASCII, spaces as hyphens, every other character dropped.
 */
package org.obdelix.eksiengelplus.model

import java.util.Locale

private val TURKISH = Locale.forLanguageTag("tr")

/** The site's slug of this nick or title; for example "Çılgın Şükrü" gives "cilgin-sukru". */
fun String.toEksiSlug(): String = buildString {
    // Turkish lower case maps "I" to "ı" and "İ" to "i"; both end as "i" below.
    for (c in this@toEksiSlug.trim().lowercase(TURKISH)) {
        when (c) {
            in 'a'..'z', in '0'..'9', '-' -> append(c)
            ' ' -> append('-')
            'ç' -> append('c')
            'ğ' -> append('g')
            'ı', 'î' -> append('i')
            'ö' -> append('o')
            'ş' -> append('s')
            'ü', 'û' -> append('u')
            'â' -> append('a')
        }
    }
}
