/*
 * Access to the user's author list (the author_list table) for the author list screen: the nicks
 * and their count, replacing the list with a text's nicks, adding a text's nicks, clearing it.
 */
package org.obdelix.eksiengelplus.feature.lists

import androidx.room.withTransaction
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.obdelix.eksiengelplus.database.EksiDatabase

/**
 * Reads and edits the author list in [db]. A text holds one nick a line; empty lines and nicks
 * already taken (ignoring case) are skipped and counted.
 */
class AuthorListRepository @Inject constructor(
    private val db: EksiDatabase,
) {
    /** What saving or importing a text did: nicks stored and lines skipped. */
    data class Saved(val added: Int, val skipped: Int)

    val nicks: Flow<List<String>> get() = db.authorList().observe().map { rows -> rows.map { it.nick } }

    val count: Flow<Int> get() = db.authorList().count()

    suspend fun all(): List<String> = db.authorList().getAll().map { it.nick }

    /** Makes the list exactly the nicks of [text]. */
    suspend fun replace(text: String): Saved = db.withTransaction {
        db.authorList().clear()
        store(text, emptySet())
    }

    /** Adds the nicks of [text] that the list lacks. */
    suspend fun add(text: String): Saved = db.withTransaction {
        store(text, all().mapTo(HashSet()) { it.key() })
    }

    suspend fun clear() = db.authorList().clear()

    private suspend fun store(text: String, present: Set<String>): Saved {
        val lines = text.trim().lines()
        val seen = HashSet(present)
        val now = System.currentTimeMillis()
        var added = 0
        for (line in lines) {
            val nick = line.trim()
            if (nick.isEmpty() || !seen.add(nick.key())) continue
            db.authorList().insertIgnoring(nick, null, now)
            added++
        }
        return Saved(added, lines.size - added - if (text.isBlank()) 1 else 0)
    }

    private fun String.key() = lowercase(TURKISH)

    private companion object {
        val TURKISH: Locale = Locale.forLanguageTag("tr")
    }
}
