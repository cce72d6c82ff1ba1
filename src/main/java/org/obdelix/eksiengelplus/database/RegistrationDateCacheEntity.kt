/*
 * Room entity storing one row per nick with its registration epoch day, profile id and store time,
 * so the DAO can filter rows by age.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Per-user cache of the signup date, keyed by nick.
 *
 * [registrationEpochDay] and [authorId] may be null.
 * [fetchedAt] is the time the row was stored.
 */
@Entity(tableName = "registration_date_cache")
data class RegistrationDateCacheEntity(
  @PrimaryKey val nick: String,
  // Numeric profile id; nullable.
  val authorId: Long?,
  val registrationEpochDay: Long?,
  val fetchedAt: Long,
) {
  /**
   * TTL_MS is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which exceeds Int's maximum, so the
   * leading Long literal keeps the product from overflowing.
   */
  companion object {
    // 30 days.
    const val TTL_MS = 30L * 24 * 60 * 60 * 1000
  }
}
