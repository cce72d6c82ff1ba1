/*
 * Numbers the places a click can come from by stable key.
 */
package org.obdelix.eksiengelplus.model

enum class ClickSource(override val pk: Int) : HasPk {

    ENTRY(1),
    PROFILE(2),
    QUESTION(3),
    FOLLOWING(4),
    FOLLOWER(5),
    TITLE(6);

    companion object {
        /**
         * Null when no key matches.
         */
        fun fromPk(pk: Int): ClickSource? = entries.firstOrNull { it.pk == pk }
    }
}
