/*
 * Keeps string key/value pairs in the robot table (robot_key, robot_value) through one Room
 * database. The constructor prepares an insert-or-replace adapter, a delete-by-key adapter and a
 * shared statement that deletes every row. The write methods wrap these in
 * begin/setTransactionSuccessful/endTransaction, so a failure rolls back. Insert, delete, clear
 * and lookup by key each exist in a suspending form run through CoroutinesRoom.execute and in a
 * blocking form that first asserts it is not inside a suspending transaction. Two blocking methods
 * list the whole table. Each read takes a pooled query, maps rows into RobotData through its
 * two-argument constructor and releases the query in a finally block.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zendemex.base.dao.data.RobotData;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RobotDaoImpl implements RobotDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<RobotData> __insertionAdapterOfRobotData;

  public final EntityDeletionOrUpdateAdapter<RobotData> __deletionAdapterOfRobotData;

  /**
   * Holds the parameterless DELETE FROM robot used by clearRobot and clearRobotAsync. Each acquire
   * must be matched by a release so the statement can be handed out again.
   */
  public final SharedSQLiteStatement __preparedStmtOfClearRobot;

  public RobotDaoImpl(RoomDatabase database) {
    this.database = database;
    this.__insertionAdapterOfRobotData = new EntityInsertionAdapter<RobotData>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a key collision into an overwrite, provided robot_key carries a unique
        // or primary key constraint. For example, inserting ("a","1") then ("a","2") leaves one
        // row holding "2".
        return "INSERT OR REPLACE INTO `robot` (`robot_key`,`robot_value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RobotData value) {
        // Null fields bind as SQL NULL. Slot 1 is robot_key and slot 2 is robot_value, in the
        // order the SQL lists them.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
    this.__deletionAdapterOfRobotData = new EntityDeletionOrUpdateAdapter<RobotData>(database) {
      @Override
      public String createQuery() {
        // Removes by robot_key only. A RobotData with a null key matches nothing, because
        // `robot_key` = NULL is never true.
        return "DELETE FROM `robot` WHERE `robot_key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RobotData value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
    this.__preparedStmtOfClearRobot = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM robot";
        return _query;
      }
    };
  }

  @Override
  public Object insertRobotAsync(final RobotData robotData,
      Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // This is the row id SQLite reports for the written row.
          long _result = __insertionAdapterOfRobotData.insertAndReturnId(robotData);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public List<RobotData> getRobotList() {
    final String _sql = "SELECT * FROM robot";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This is a blocking read on the caller's thread, and the assertion rejects use from inside a
    // suspending Room transaction.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "robot_key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "robot_value");
      // The list is sized from the cursor's row count, so 4 rows give capacity 4 and an empty
      // table gives an empty list rather than null. Rows come in whatever order SQLite returns,
      // since the query has no ORDER BY.
      final List<RobotData> _result = new ArrayList<RobotData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RobotData _item;
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item = new RobotData(_tmpKey,_tmpValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RobotData> getRobotRecords() {
    // Uses the same SQL and mapping as getRobotList, so both return the same rows.
    final String _sql = "SELECT * FROM robot";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "robot_key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "robot_value");
      final List<RobotData> _result = new ArrayList<RobotData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RobotData _item;
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item = new RobotData(_tmpKey,_tmpValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insertRobot(RobotData robotData) {
    long _result = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returning inside try still runs finally. Since setTransactionSuccessful came first,
      // endTransaction then commits the insert.
      _result = __insertionAdapterOfRobotData.insertAndReturnId(robotData);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Object deleteRobotsAsync(final RobotData[] robotData,
      Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        database.beginTransaction();
        try {
          int _total = 0;
          // handleMultiple deletes each entity by key and sums the counts. For keys "a","b","c"
          // where only "a" and "c" exist, the total is 2. All deletes share one transaction, so an
          // exception part-way rolls back the earlier ones.
          _total +=__deletionAdapterOfRobotData.handleMultiple(robotData);
          database.setTransactionSuccessful();
          return _total;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public int deleteRobots(RobotData... robotData) {
    // Called with no arguments, the varargs array is empty, handleMultiple removes nothing and 0
    // is returned.
    int _total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      _total +=__deletionAdapterOfRobotData.handleMultiple(robotData);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Object clearRobotAsync(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquire comes before beginTransaction and release after endTransaction, so the shared
        // statement is held until the transaction is closed.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearRobot.acquire();
        database.beginTransaction();
        try {
          // The deleted-row count is dropped, so callers learn only that the clear finished.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
        } finally {
          database.endTransaction();
          __preparedStmtOfClearRobot.release(_stmt);
        }
        return Unit.INSTANCE;
      }
    }, continuation);
  }

  @Override
  public void clearRobot() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearRobot.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      __preparedStmtOfClearRobot.release(_stmt);
    }
  }

  @Override
  public Object getRobotByKeyAsync(String key, Continuation<? super RobotData> continuation) {
    // The pooled query is bound here on the caller's thread and released inside the callable once
    // the cursor closes. The false flag means the read is not run as a transaction.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM robot WHERE `robot_key` =?", 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    return CoroutinesRoom.execute(database, false, new Callable<RobotData>() {
      @Override
      public RobotData call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "robot_key");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "robot_value");
          final RobotData _result;
          // Only the first row is mapped. With a null key or no match, the method returns null.
          if(_cursor.moveToFirst()) {
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result = new RobotData(_tmpKey,_tmpValue);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public RobotData getRobotByKey(String key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM robot WHERE `robot_key` =?", 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "robot_key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "robot_value");
      final RobotData _result;
      // Same rule as getRobotByKeyAsync: first row only, and null when none matches.
      if(_cursor.moveToFirst()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _result = new RobotData(_tmpKey,_tmpValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
