/*
 * Numbers the kinds of relation an operation changes by stable key.
 */
package org.obdelix.eksiengelplus.model

/** The relation an action adds or removes. */
enum class TargetType(override val pk: Int) : HasPk {

    /** Block a user. */
    USER(1),

    /** Block a title. */
    TITLE(2),

    /** Mute a user. */
    MUTE(3),

    /** Follow a user. */
    FOLLOW(4);

    companion object {
        /**
         * Null for any unmatched key.
         */
        fun fromPk(pk: Int): TargetType? = entries.firstOrNull { it.pk == pk }
    }
}
