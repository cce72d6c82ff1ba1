/*
 * Pairs each block action with a numeric key and a URL segment.
 */
package org.obdelix.eksiengelplus.model

enum class BanMode(override val pk: Int) : HasPk {

    /** Block the user. */
    BAN(1),

    /** Unblock the user. */
    UNDOBAN(2);

    val urlSegment: String
        get() = if (this == BAN) "addrelation" else "removerelation"

    companion object {
        /**
         * Null for any unmatched key.
         */
        fun fromPk(pk: Int): BanMode? = entries.firstOrNull { it.pk == pk }
    }
}
