/*
 * Room access to the author_list table. One-shot reads, inserts and a full clear are suspend
 * calls, while the Flows re-emit on table changes, sorted case-insensitively by nick or as a row
 * count.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AuthorListDao {
    @Query("SELECT * FROM author_list")
    suspend fun getAll(): List<AuthorListEntity>

    /**
     * Relies on the unique nick index: a nick already present is skipped instead of raising an
     * error.
     */
    @Query("INSERT OR IGNORE INTO author_list (nick, authorId, addedAt) VALUES (:nick, :authorId, :addedAt)")
    suspend fun insertIgnoring(nick: String, authorId: Long?, addedAt: Long)

    /**
     * A row that clashes on id or nick is replaced by the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(rows: List<AuthorListEntity>)

    @Query("DELETE FROM author_list")
    suspend fun clear()

    @Query("SELECT * FROM author_list ORDER BY nick COLLATE NOCASE ASC")
    fun observe(): Flow<List<AuthorListEntity>>

    @Query("SELECT COUNT(*) FROM author_list")
    fun count(): Flow<Int>
}
