/*
 * Numbers every kind of operation source by stable key; the runtime's `src_*` strings name them.
 */
package org.obdelix.eksiengelplus.model

/** Where an operation's targets come from. */
enum class BanSource(override val pk: Int) : HasPk {

    /** One author, from a page action. */
    SINGLE(1),

    /** A given list of nicks, such as the author list or a relation list. */
    LIST(2),

    /** The authors of a title. */
    TITLE(3),

    /** The followers of an author. */
    FOLLOW(4),

    /** The users an author follows. */
    FOLLOWEES(5),

    /** Every user on the own block list, unblocked. */
    UNDOBANALL(6),

    /** Every user on the own mute list, unmuted. */
    UNMUTEALL(7),

    /** Every blocked user moved to the mute list. */
    MIGRATE_BLOCKED_TO_MUTED(8),

    /** Every muted user blocked. */
    BLOCK_MUTED(9),

    /** The titles of blocked and muted users. */
    BLOCKED_MUTED_TITLES(10),

    /** Relation-list users picked by registration date. */
    DATE_BASED(11),

    /** The users who favourited an entry. */
    FAV(12),

    /** A relation list refresh. */
    REFRESH(13);

    companion object {
        /**
         * Null for any unmatched key.
         */
        fun fromPk(pk: Int): BanSource? = entries.firstOrNull { it.pk == pk }
    }
}
