/*
 * Implements HistorySyncStateDao with explicit SQL. Upsert binds every column of a
 * HistorySyncStateEntity into an insert-then-update adapter inside a write transaction. Get
 * prepares a read-only query for the id-0 row and maps its columns back into an entity. Both run
 * through performSuspending on the supplied RoomDatabase, so callers suspend rather than block.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = arrayOf("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"))
public class HistorySyncStateDao_Impl(
  __db: RoomDatabase,
) : HistorySyncStateDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfHistorySyncStateEntity:
      EntityUpsertAdapter<HistorySyncStateEntity>
  init {
    this.__db = __db
    // EntityUpsertAdapter runs the insert first and, on a primary-key conflict, runs the update
    // instead, so repeated upserts with id 0 keep exactly one row.
    this.__upsertAdapterOfHistorySyncStateEntity = EntityUpsertAdapter<HistorySyncStateEntity>(object : EntityInsertAdapter<HistorySyncStateEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `history_sync_state` (`id`,`cursor`,`failures`,`backoffUntil`,`lastSyncAt`,`droppedEvents`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: HistorySyncStateEntity) {
        // Bind positions 1 to 6 must follow the column list in createQuery; the Int fields id and
        // failures are widened to Long for bindLong.
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.cursor)
        statement.bindLong(3, entity.failures.toLong())
        statement.bindLong(4, entity.backoffUntil)
        statement.bindLong(5, entity.lastSyncAt)
        statement.bindLong(6, entity.droppedEvents)
      }
    }, object : EntityDeleteOrUpdateAdapter<HistorySyncStateEntity>() {
      protected override fun createQuery(): String = "UPDATE `history_sync_state` SET `id` = ?,`cursor` = ?,`failures` = ?,`backoffUntil` = ?,`lastSyncAt` = ?,`droppedEvents` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: HistorySyncStateEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.cursor)
        statement.bindLong(3, entity.failures.toLong())
        statement.bindLong(4, entity.backoffUntil)
        statement.bindLong(5, entity.lastSyncAt)
        statement.bindLong(6, entity.droppedEvents)
        // The seventh placeholder is the WHERE key and uses the entity's own id, the same value
        // set in position 1, so the update rewrites every column of that row without changing its
        // key.
        statement.bindLong(7, entity.id.toLong())
      }
    })
  }

  /**
   * Runs as a writable transaction (isReadOnly false, inTransaction true), so the insert attempt
   * and any fallback update commit together.
   */
  public override suspend fun upsert(row: HistorySyncStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfHistorySyncStateEntity.upsert(_connection, row)
  }

  public override suspend fun `get`(): HistorySyncStateEntity? {
    val _sql: String = "SELECT * FROM history_sync_state WHERE id = 0"
    // Read-only and outside a transaction, since this is a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCursor: Int = getColumnIndexOrThrow(_stmt, "cursor")
        val _columnIndexOfFailures: Int = getColumnIndexOrThrow(_stmt, "failures")
        val _columnIndexOfBackoffUntil: Int = getColumnIndexOrThrow(_stmt, "backoffUntil")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfDroppedEvents: Int = getColumnIndexOrThrow(_stmt, "droppedEvents")
        val _result: HistorySyncStateEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // Integer columns are read as Long; id and failures are narrowed with toInt, which wraps
          // values outside Int range.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpCursor: Long
          _tmpCursor = _stmt.getLong(_columnIndexOfCursor)
          val _tmpFailures: Int
          _tmpFailures = _stmt.getLong(_columnIndexOfFailures).toInt()
          val _tmpBackoffUntil: Long
          _tmpBackoffUntil = _stmt.getLong(_columnIndexOfBackoffUntil)
          val _tmpLastSyncAt: Long
          _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          val _tmpDroppedEvents: Long
          _tmpDroppedEvents = _stmt.getLong(_columnIndexOfDroppedEvents)
          _result = HistorySyncStateEntity(
            id = _tmpId,
            cursor = _tmpCursor,
            failures = _tmpFailures,
            backoffUntil = _tmpBackoffUntil,
            lastSyncAt = _tmpLastSyncAt,
            droppedEvents = _tmpDroppedEvents,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        // Closes the statement even when a column lookup or the mapping throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column is a plain integer that needs no TypeConverter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
