/*
 * Implements RemoteTaskDao on a RoomDatabase by binding RemoteTaskEntity fields to positional SQL
 * parameters and reading rows back by column name. upsert first tries the INSERT statement; if
 * that taskId already exists, it runs the UPDATE keyed on the same taskId instead. remove and
 * clear each run a single DELETE. All writes go through performSuspending on a writable connection
 * inside a transaction. observeAll wraps its SELECT in a Flow that reruns when remote_task
 * changes. In both adapters, the bind order must match the column list in their SQL text.
 */
package org.obdelix.eksiengelplus.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class RemoteTaskDao_Impl(
  __db: RoomDatabase,
) : RemoteTaskDao {
  private val __db: RoomDatabase

  /**
   * Holds the insert and update pair used by upsert. It is built once in init and reused for every
   * call.
   */
  private val __upsertAdapterOfRemoteTaskEntity: EntityUpsertAdapter<RemoteTaskEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfRemoteTaskEntity = EntityUpsertAdapter<RemoteTaskEntity>(object :
        EntityInsertAdapter<RemoteTaskEntity>() {
      // Names all ten columns in entity order, so bind must fill placeholders 1 to 10 in exactly
      // this order.
      protected override fun createQuery(): String =
          "INSERT INTO `remote_task` (`taskId`,`description`,`status`,`ownerLabel`,`ownerClient`,`performed`,`planned`,`cancelRequested`,`requestJson`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RemoteTaskEntity) {
        statement.bindText(1, entity.taskId)
        statement.bindText(2, entity.description)
        statement.bindText(3, entity.status)
        statement.bindText(4, entity.ownerLabel)
        // ownerClient and requestJson are the only nullable columns, so a null value gets bindNull
        // instead of bindText.
        val _tmpOwnerClient: String? = entity.ownerClient
        if (_tmpOwnerClient == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpOwnerClient)
        }
        // Int counts are widened to Long, because SQLite integers are bound as 64-bit values.
        statement.bindLong(6, entity.performed.toLong())
        statement.bindLong(7, entity.planned.toLong())
        // The boolean is stored as 1 or 0. On read, any nonzero value becomes true.
        val _tmp: Int = if (entity.cancelRequested) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpRequestJson: String? = entity.requestJson
        if (_tmpRequestJson == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpRequestJson)
        }
        statement.bindLong(10, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<RemoteTaskEntity>() {
      // Runs only when the insert hits an existing taskId. Its WHERE clause needs an eleventh
      // parameter.
      protected override fun createQuery(): String =
          "UPDATE `remote_task` SET `taskId` = ?,`description` = ?,`status` = ?,`ownerLabel` = ?,`ownerClient` = ?,`performed` = ?,`planned` = ?,`cancelRequested` = ?,`requestJson` = ?,`updatedAt` = ? WHERE `taskId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: RemoteTaskEntity) {
        statement.bindText(1, entity.taskId)
        statement.bindText(2, entity.description)
        statement.bindText(3, entity.status)
        statement.bindText(4, entity.ownerLabel)
        val _tmpOwnerClient: String? = entity.ownerClient
        if (_tmpOwnerClient == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpOwnerClient)
        }
        statement.bindLong(6, entity.performed.toLong())
        statement.bindLong(7, entity.planned.toLong())
        val _tmp: Int = if (entity.cancelRequested) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpRequestJson: String? = entity.requestJson
        if (_tmpRequestJson == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpRequestJson)
        }
        statement.bindLong(10, entity.updatedAt)
        // Binds the WHERE key. Because it equals parameter 1, the row's primary key never changes.
        statement.bindText(11, entity.taskId)
      }
    })
  }

  /**
   * Runs on a writable connection inside a transaction, so the insert attempt and the fallback
   * update commit as one unit.
   */
  public override suspend fun upsert(row: RemoteTaskEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfRemoteTaskEntity.upsert(_connection, row)
  }

  public override fun observeAll(): Flow<List<RemoteTaskEntity>> {
    val _sql: String = "SELECT * FROM remote_task ORDER BY updatedAt DESC"
    // The block reruns whenever remote_task is invalidated, so each write through this database
    // produces a freshly built list.
    return createFlow(__db, false, arrayOf("remote_task")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Looks up column positions by name once per run and throws if a column is absent, so the
        // order of SELECT * columns does not matter.
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOwnerLabel: Int = getColumnIndexOrThrow(_stmt, "ownerLabel")
        val _columnIndexOfOwnerClient: Int = getColumnIndexOrThrow(_stmt, "ownerClient")
        val _columnIndexOfPerformed: Int = getColumnIndexOrThrow(_stmt, "performed")
        val _columnIndexOfPlanned: Int = getColumnIndexOrThrow(_stmt, "planned")
        val _columnIndexOfCancelRequested: Int = getColumnIndexOrThrow(_stmt, "cancelRequested")
        val _columnIndexOfRequestJson: Int = getColumnIndexOrThrow(_stmt, "requestJson")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<RemoteTaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RemoteTaskEntity
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOwnerLabel: String
          _tmpOwnerLabel = _stmt.getText(_columnIndexOfOwnerLabel)
          val _tmpOwnerClient: String?
          if (_stmt.isNull(_columnIndexOfOwnerClient)) {
            _tmpOwnerClient = null
          } else {
            _tmpOwnerClient = _stmt.getText(_columnIndexOfOwnerClient)
          }
          val _tmpPerformed: Int
          // performed and planned were written from Int values, so toInt restores them unchanged.
          _tmpPerformed = _stmt.getLong(_columnIndexOfPerformed).toInt()
          val _tmpPlanned: Int
          _tmpPlanned = _stmt.getLong(_columnIndexOfPlanned).toInt()
          val _tmpCancelRequested: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCancelRequested).toInt()
          _tmpCancelRequested = _tmp != 0
          val _tmpRequestJson: String?
          if (_stmt.isNull(_columnIndexOfRequestJson)) {
            _tmpRequestJson = null
          } else {
            _tmpRequestJson = _stmt.getText(_columnIndexOfRequestJson)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              RemoteTaskEntity(_tmpTaskId,_tmpDescription,_tmpStatus,_tmpOwnerLabel,_tmpOwnerClient,_tmpPerformed,_tmpPlanned,_tmpCancelRequested,_tmpRequestJson,_tmpUpdatedAt)
          _result.add(_item)
        }
        // An empty table produces an empty list, never null.
        _result
      } finally {
        // Closes the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * An unknown taskId matches no rows, so the call deletes nothing and returns normally.
   */
  public override suspend fun remove(taskId: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM remote_task WHERE taskId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, taskId)
      _stmt.step()
    }
  }

  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM remote_task"
    // Removes every row in one statement. Collectors of observeAll then receive an empty list.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * No type converters are listed, since every column is a String, Int, Long or Boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
