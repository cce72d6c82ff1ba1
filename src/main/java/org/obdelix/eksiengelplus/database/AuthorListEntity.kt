/*
 * Room table of author nicks with an optional numeric id and time added; the unique nick index
 * blocks duplicates, and id 0 lets Room assign one.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "author_list",
    indices = [Index(value = ["nick"], unique = true)]
)
data class AuthorListEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val nick: String,
    val authorId: Long?,
    val addedAt: Long
)
