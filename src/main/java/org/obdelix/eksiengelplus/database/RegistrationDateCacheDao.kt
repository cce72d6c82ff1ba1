/*
 * Room queries over the per-nick registration date cache: single lookups with or without an age
 * cutoff, replacing inserts, and counting or deleting rows stored before a cutoff.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RegistrationDateCacheDao {
    /**
     * Returns null when no row has this nick, and the nick primary key allows at most one row.
     */
    @Query("SELECT * FROM registration_date_cache WHERE nick = :nick LIMIT 1")
    suspend fun get(nick: String): RegistrationDateCacheEntity?

    @Query("SELECT * FROM registration_date_cache WHERE nick = :nick AND fetchedAt >= :minFetchedAt LIMIT 1")
    suspend fun getFresh(nick: String, minFetchedAt: Long): RegistrationDateCacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsert(row: RegistrationDateCacheEntity)

    /**
     * REPLACE overwrites any row with the same nick, so storing a user again refreshes fetchedAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertAll(rows: List<RegistrationDateCacheEntity>)

    @Query("DELETE FROM registration_date_cache") suspend fun clear()

    @Query("SELECT COUNT(*) FROM registration_date_cache")
    suspend fun size(): Int

    /**
     * A row is expired when fetchedAt is strictly below the cutoff, the exact complement of
     * getFresh's fetchedAt >= cutoff, so no row is both fresh and expired.
     */
    @Query("SELECT COUNT(*) FROM registration_date_cache WHERE fetchedAt < :minFetchedAt")
    suspend fun expiredCount(minFetchedAt: Long): Int

    /**
     * Returns the number of rows deleted.
     */
    @Query("DELETE FROM registration_date_cache WHERE fetchedAt < :minFetchedAt")
    suspend fun trimExpired(minFetchedAt: Long): Int
}
