/*
 * Stores and reads rows of the history_task table as HistoryTaskEntity objects. When writing, each
 * of the entity's fourteen fields maps to a column by position; when reading, each column is found
 * by its name. All writes go through one upsert adapter built in the init block, which pairs an
 * INSERT statement with an UPDATE keyed on taskId. The three SELECT queries share the same
 * row-to-entity conversion. Every method runs its statement on a connection taken through
 * performSuspending on the shared RoomDatabase, closes the statement in a finally block, and
 * suspends rather than blocking its caller.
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

/**
 * Implements HistoryTaskDao over a single RoomDatabase and keeps no rows in memory, so every call
 * reads or writes the table directly.
 */
@Suppress("UNCHECKED_CAST")
public class HistoryTaskDao_Impl(
  __db: RoomDatabase,
) : HistoryTaskDao {
  /**
   * Database handle passed to every performSuspending call. The upsert adapter and all the queries
   * share it.
   */
  private val __db: RoomDatabase

  /**
   * Combines the insert and update adapters built below. upsert() is its only user.
   */
  private val __upsertAdapterOfHistoryTaskEntity: EntityUpsertAdapter<HistoryTaskEntity>
  init {
    this.__db = __db
    // The upsert adapter first runs the insert statement. If that fails on a key conflict, it runs
    // the update statement for the same entity instead. One call therefore either adds a new row
    // or rewrites every column of the existing row with that taskId.
    this.__upsertAdapterOfHistoryTaskEntity = EntityUpsertAdapter<HistoryTaskEntity>(object :
        EntityInsertAdapter<HistoryTaskEntity>() {
      // Placeholders are numbered 1 to 14 in the column order listed here, and bind() must follow
      // exactly that order. Adding a column means changing the column list, the placeholder count
      // and bind() together, in both this query and the update query.
      protected override fun createQuery(): String = "INSERT INTO `history_task` (`taskId`,`epoch`,`status`,`banSourcePk`,`banModePk`,`description`,`requestJson`,`actorId`,`planned`,`performed`,`successful`,`createdAt`,`cancelRequested`,`pushed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: HistoryTaskEntity) {
        statement.bindText(1, entity.taskId)
        statement.bindLong(2, entity.epoch.toLong())
        statement.bindText(3, entity.status)
        statement.bindLong(4, entity.banSourcePk.toLong())
        statement.bindLong(5, entity.banModePk.toLong())
        statement.bindText(6, entity.description)
        // The nullable fields are checked first because bindText and bindLong take non-null
        // values. A null requestJson or actorId is stored as SQL NULL and reads back as null in
        // the query methods.
        val _tmpRequestJson: String? = entity.requestJson
        if (_tmpRequestJson == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpRequestJson)
        }
        val _tmpActorId: Long? = entity.actorId
        if (_tmpActorId == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpActorId)
        }
        statement.bindLong(9, entity.planned.toLong())
        statement.bindLong(10, entity.performed.toLong())
        statement.bindLong(11, entity.successful.toLong())
        statement.bindLong(12, entity.createdAt)
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The readers turn
        // any nonzero value back into true.
        val _tmp: Int = if (entity.cancelRequested) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        val _tmp_1: Int = if (entity.pushed) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<HistoryTaskEntity>() {
      // Sets all fourteen columns, including taskId itself, on the row whose taskId matches the
      // fifteenth placeholder. Both places receive entity.taskId, so the key stays the same and
      // only the other columns change in effect.
      protected override fun createQuery(): String = "UPDATE `history_task` SET `taskId` = ?,`epoch` = ?,`status` = ?,`banSourcePk` = ?,`banModePk` = ?,`description` = ?,`requestJson` = ?,`actorId` = ?,`planned` = ?,`performed` = ?,`successful` = ?,`createdAt` = ?,`cancelRequested` = ?,`pushed` = ? WHERE `taskId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: HistoryTaskEntity) {
        statement.bindText(1, entity.taskId)
        statement.bindLong(2, entity.epoch.toLong())
        statement.bindText(3, entity.status)
        statement.bindLong(4, entity.banSourcePk.toLong())
        statement.bindLong(5, entity.banModePk.toLong())
        statement.bindText(6, entity.description)
        val _tmpRequestJson: String? = entity.requestJson
        if (_tmpRequestJson == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpRequestJson)
        }
        val _tmpActorId: Long? = entity.actorId
        if (_tmpActorId == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpActorId)
        }
        statement.bindLong(9, entity.planned.toLong())
        statement.bindLong(10, entity.performed.toLong())
        statement.bindLong(11, entity.successful.toLong())
        statement.bindLong(12, entity.createdAt)
        val _tmp: Int = if (entity.cancelRequested) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        val _tmp_1: Int = if (entity.pushed) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
        // Index 15 is the WHERE parameter, placed after the fourteen SET values. Because it binds
        // the same taskId as index 1, an existing row is rewritten in place, and a taskId with no
        // row updates nothing.
        statement.bindText(15, entity.taskId)
      }
    })
  }

  /**
   * Runs as a write (the read-only flag is false) inside a transaction (the third argument is
   * true), so the insert attempt and any fallback update are applied as one unit. For example,
   * upserting an entity whose taskId already exists replaces its status, counters and flags, while
   * a new taskId adds a row.
   */
  public override suspend fun upsert(row: HistoryTaskEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfHistoryTaskEntity.upsert(_connection, row)
  }

  /**
   * Returns every row in the order SQLite yields it. An empty table gives an empty list, never
   * null.
   */
  public override suspend fun all(): List<HistoryTaskEntity> {
    val _sql: String = "SELECT * FROM history_task"
    // Read-only and without a transaction, since a single SELECT needs neither.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per query, before stepping. This keeps the
        // mapping correct whatever order SELECT * returns the columns in. A column absent from the
        // result throws before any row is read.
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfEpoch: Int = getColumnIndexOrThrow(_stmt, "epoch")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfBanSourcePk: Int = getColumnIndexOrThrow(_stmt, "banSourcePk")
        val _columnIndexOfBanModePk: Int = getColumnIndexOrThrow(_stmt, "banModePk")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfRequestJson: Int = getColumnIndexOrThrow(_stmt, "requestJson")
        val _columnIndexOfActorId: Int = getColumnIndexOrThrow(_stmt, "actorId")
        val _columnIndexOfPlanned: Int = getColumnIndexOrThrow(_stmt, "planned")
        val _columnIndexOfPerformed: Int = getColumnIndexOrThrow(_stmt, "performed")
        val _columnIndexOfSuccessful: Int = getColumnIndexOrThrow(_stmt, "successful")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCancelRequested: Int = getColumnIndexOrThrow(_stmt, "cancelRequested")
        val _columnIndexOfPushed: Int = getColumnIndexOrThrow(_stmt, "pushed")
        val _result: MutableList<HistoryTaskEntity> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one, which ends the
        // loop. Every row becomes one new HistoryTaskEntity.
        while (_stmt.step()) {
          val _item: HistoryTaskEntity
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpEpoch: Int
          // Integer columns are read as Long and narrowed with toInt() to match the entity's Int
          // fields. createdAt is the only one kept as Long.
          _tmpEpoch = _stmt.getLong(_columnIndexOfEpoch).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpBanSourcePk: Int
          _tmpBanSourcePk = _stmt.getLong(_columnIndexOfBanSourcePk).toInt()
          val _tmpBanModePk: Int
          _tmpBanModePk = _stmt.getLong(_columnIndexOfBanModePk).toInt()
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          // Nullability is checked with isNull before reading, so a stored NULL becomes a Kotlin
          // null.
          val _tmpRequestJson: String?
          if (_stmt.isNull(_columnIndexOfRequestJson)) {
            _tmpRequestJson = null
          } else {
            _tmpRequestJson = _stmt.getText(_columnIndexOfRequestJson)
          }
          val _tmpActorId: Long?
          if (_stmt.isNull(_columnIndexOfActorId)) {
            _tmpActorId = null
          } else {
            _tmpActorId = _stmt.getLong(_columnIndexOfActorId)
          }
          val _tmpPlanned: Int
          _tmpPlanned = _stmt.getLong(_columnIndexOfPlanned).toInt()
          val _tmpPerformed: Int
          _tmpPerformed = _stmt.getLong(_columnIndexOfPerformed).toInt()
          val _tmpSuccessful: Int
          _tmpSuccessful = _stmt.getLong(_columnIndexOfSuccessful).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpCancelRequested: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCancelRequested).toInt()
          // Any nonzero stored value counts as true, so 1 gives true and 0 gives false, matching
          // what bind() wrote.
          _tmpCancelRequested = _tmp != 0
          val _tmpPushed: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPushed).toInt()
          _tmpPushed = _tmp_1 != 0
          // Constructor arguments are positional, in the same order as the insert columns.
          // Reordering the entity's constructor parameters would require changing this call and
          // the matching calls in get() and unpushed().
          _item = HistoryTaskEntity(_tmpTaskId,_tmpEpoch,_tmpStatus,_tmpBanSourcePk,_tmpBanModePk,_tmpDescription,_tmpRequestJson,_tmpActorId,_tmpPlanned,_tmpPerformed,_tmpSuccessful,_tmpCreatedAt,_tmpCancelRequested,_tmpPushed)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one task by its taskId and returns null when no row has that value.
   */
  public override suspend fun `get`(taskId: String): HistoryTaskEntity? {
    val _sql: String = "SELECT * FROM history_task WHERE taskId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The single placeholder is index 1. It must be bound before step(), because step() runs
        // the statement with whatever values are bound.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfEpoch: Int = getColumnIndexOrThrow(_stmt, "epoch")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfBanSourcePk: Int = getColumnIndexOrThrow(_stmt, "banSourcePk")
        val _columnIndexOfBanModePk: Int = getColumnIndexOrThrow(_stmt, "banModePk")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfRequestJson: Int = getColumnIndexOrThrow(_stmt, "requestJson")
        val _columnIndexOfActorId: Int = getColumnIndexOrThrow(_stmt, "actorId")
        val _columnIndexOfPlanned: Int = getColumnIndexOrThrow(_stmt, "planned")
        val _columnIndexOfPerformed: Int = getColumnIndexOrThrow(_stmt, "performed")
        val _columnIndexOfSuccessful: Int = getColumnIndexOrThrow(_stmt, "successful")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCancelRequested: Int = getColumnIndexOrThrow(_stmt, "cancelRequested")
        val _columnIndexOfPushed: Int = getColumnIndexOrThrow(_stmt, "pushed")
        val _result: HistoryTaskEntity?
        if (_stmt.step()) {
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpEpoch: Int
          _tmpEpoch = _stmt.getLong(_columnIndexOfEpoch).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpBanSourcePk: Int
          _tmpBanSourcePk = _stmt.getLong(_columnIndexOfBanSourcePk).toInt()
          val _tmpBanModePk: Int
          _tmpBanModePk = _stmt.getLong(_columnIndexOfBanModePk).toInt()
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpRequestJson: String?
          if (_stmt.isNull(_columnIndexOfRequestJson)) {
            _tmpRequestJson = null
          } else {
            _tmpRequestJson = _stmt.getText(_columnIndexOfRequestJson)
          }
          val _tmpActorId: Long?
          if (_stmt.isNull(_columnIndexOfActorId)) {
            _tmpActorId = null
          } else {
            _tmpActorId = _stmt.getLong(_columnIndexOfActorId)
          }
          val _tmpPlanned: Int
          _tmpPlanned = _stmt.getLong(_columnIndexOfPlanned).toInt()
          val _tmpPerformed: Int
          _tmpPerformed = _stmt.getLong(_columnIndexOfPerformed).toInt()
          val _tmpSuccessful: Int
          _tmpSuccessful = _stmt.getLong(_columnIndexOfSuccessful).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpCancelRequested: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCancelRequested).toInt()
          _tmpCancelRequested = _tmp != 0
          val _tmpPushed: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPushed).toInt()
          _tmpPushed = _tmp_1 != 0
          _result = HistoryTaskEntity(_tmpTaskId,_tmpEpoch,_tmpStatus,_tmpBanSourcePk,_tmpBanModePk,_tmpDescription,_tmpRequestJson,_tmpActorId,_tmpPlanned,_tmpPerformed,_tmpSuccessful,_tmpCreatedAt,_tmpCancelRequested,_tmpPushed)
        } else {
          // A query that matches no row leaves step() false, which ends here as a null result
          // instead of an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns up to limit rows that are not yet marked as pushed, skipping rows whose status is
   * 'LOST'.
   */
  public override suspend fun unpushed(limit: Int): List<HistoryTaskEntity> {
    // The query has no ORDER BY, so when more than limit rows qualify, it does not define which
    // ones come back. For example, with five unpushed rows, one of them 'LOST', and a limit of 3,
    // three of the other four are returned. A limit of 0 yields an empty list.
    val _sql: String = "SELECT * FROM history_task WHERE pushed = 0 AND status != 'LOST' LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The limit is bound as an integer parameter rather than joined into the SQL text.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfEpoch: Int = getColumnIndexOrThrow(_stmt, "epoch")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfBanSourcePk: Int = getColumnIndexOrThrow(_stmt, "banSourcePk")
        val _columnIndexOfBanModePk: Int = getColumnIndexOrThrow(_stmt, "banModePk")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfRequestJson: Int = getColumnIndexOrThrow(_stmt, "requestJson")
        val _columnIndexOfActorId: Int = getColumnIndexOrThrow(_stmt, "actorId")
        val _columnIndexOfPlanned: Int = getColumnIndexOrThrow(_stmt, "planned")
        val _columnIndexOfPerformed: Int = getColumnIndexOrThrow(_stmt, "performed")
        val _columnIndexOfSuccessful: Int = getColumnIndexOrThrow(_stmt, "successful")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCancelRequested: Int = getColumnIndexOrThrow(_stmt, "cancelRequested")
        val _columnIndexOfPushed: Int = getColumnIndexOrThrow(_stmt, "pushed")
        val _result: MutableList<HistoryTaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: HistoryTaskEntity
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpEpoch: Int
          _tmpEpoch = _stmt.getLong(_columnIndexOfEpoch).toInt()
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpBanSourcePk: Int
          _tmpBanSourcePk = _stmt.getLong(_columnIndexOfBanSourcePk).toInt()
          val _tmpBanModePk: Int
          _tmpBanModePk = _stmt.getLong(_columnIndexOfBanModePk).toInt()
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpRequestJson: String?
          if (_stmt.isNull(_columnIndexOfRequestJson)) {
            _tmpRequestJson = null
          } else {
            _tmpRequestJson = _stmt.getText(_columnIndexOfRequestJson)
          }
          val _tmpActorId: Long?
          if (_stmt.isNull(_columnIndexOfActorId)) {
            _tmpActorId = null
          } else {
            _tmpActorId = _stmt.getLong(_columnIndexOfActorId)
          }
          val _tmpPlanned: Int
          _tmpPlanned = _stmt.getLong(_columnIndexOfPlanned).toInt()
          val _tmpPerformed: Int
          _tmpPerformed = _stmt.getLong(_columnIndexOfPerformed).toInt()
          val _tmpSuccessful: Int
          _tmpSuccessful = _stmt.getLong(_columnIndexOfSuccessful).toInt()
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpCancelRequested: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCancelRequested).toInt()
          _tmpCancelRequested = _tmp != 0
          val _tmpPushed: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPushed).toInt()
          _tmpPushed = _tmp_1 != 0
          _item = HistoryTaskEntity(_tmpTaskId,_tmpEpoch,_tmpStatus,_tmpBanSourcePk,_tmpBanModePk,_tmpDescription,_tmpRequestJson,_tmpActorId,_tmpPlanned,_tmpPerformed,_tmpSuccessful,_tmpCreatedAt,_tmpCancelRequested,_tmpPushed)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row with this taskId as a write inside a transaction. An unknown taskId deletes
   * nothing and raises no error.
   */
  public override suspend fun remove(taskId: String) {
    val _sql: String = "DELETE FROM history_task WHERE taskId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        // A single step() runs the DELETE. Its return value is ignored because a DELETE yields no
        // rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of history_task in one statement, also as a transactional write. The table
   * itself remains.
   */
  public override suspend fun clear() {
    val _sql: String = "DELETE FROM history_task"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Reports that no type converters are needed. Every field maps directly to a TEXT or INTEGER
     * column, and booleans are converted inline as shown above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
