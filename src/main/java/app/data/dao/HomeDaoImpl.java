/*
 * Stores and fetches rows of the home table, each a text home_key with a text home_data, through
 * one Room database. Each operation comes in two forms. The suspending form runs through
 * CoroutinesRoom.execute, and the blocking form runs on the caller's thread after asserting it is
 * not inside a suspending transaction. Writes share three helpers built in the constructor: an
 * insert-or-replace adapter, a delete-by-key adapter and a shared statement that empties the
 * table. Reads bind a pooled query, map the first row into a HomeData through its two-argument
 * constructor and release the query in a finally block.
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

import com.zendemex.base.dao.data.HomeData;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.concurrent.Callable;

public final class HomeDaoImpl implements HomeDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<HomeData> __insertionAdapterOfHomeData;

  public final EntityDeletionOrUpdateAdapter<HomeData> __deletionAdapterOfHomeData;

  /**
   * This is one compiled DELETE FROM home shared by clearHome and clearHomeAsync. Each acquire
   * must be matched by a release so the statement can be handed out again, which is why both
   * callers release it in finally.
   */
  public final SharedSQLiteStatement __preparedStmtOfClearHome;

  public HomeDaoImpl(RoomDatabase database) {
    this.database = database;
    this.__insertionAdapterOfHomeData = new EntityInsertionAdapter<HomeData>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `home` (`home_key`,`home_data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeData value) {
        // Slot 1 takes the key and slot 2 takes getTopData, which is stored in the home_data
        // column.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getTopData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTopData());
        }
      }
    };
    this.__deletionAdapterOfHomeData = new EntityDeletionOrUpdateAdapter<HomeData>(database) {
      @Override
      public String createQuery() {
        // Only home_key is bound, so the entity's home_data plays no part in which row is removed.
        return "DELETE FROM `home` WHERE `home_key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeData value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
    this.__preparedStmtOfClearHome = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM home";
        return _query;
      }
    };
  }

  @Override
  public Object insertHomeAsync(final HomeData homeData,
      Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Commit happens only if setTransactionSuccessful was reached, so a failed insert leaves
        // the table unchanged.
        database.beginTransaction();
        try {
          long _result = __insertionAdapterOfHomeData.insertAndReturnId(homeData);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public long insertHome(HomeData homeData) {
    long _result = 0;
    // This fails fast when called from inside a coroutine-based Room transaction; the suspending
    // variant serves that case.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      _result = __insertionAdapterOfHomeData.insertAndReturnId(homeData);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Object deleteHomesAsync(final HomeData[] dataList,
      Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        database.beginTransaction();
        try {
          int _total = 0;
          // handleMultiple deletes each entity by key and sums the rows removed. Deleting two keys
          // where only one exists returns 1, and an empty array returns 0.
          _total +=__deletionAdapterOfHomeData.handleMultiple(dataList);
          database.setTransactionSuccessful();
          return _total;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public int deleteHomes(HomeData... homeDataList) {
    int _total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All deletes share one transaction, so an exception part-way rolls back those already done.
      _total +=__deletionAdapterOfHomeData.handleMultiple(homeDataList);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Object clearHomeAsync(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction opens and released only after
        // endTransaction, so it stays held for the whole write.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearHome.acquire();
        database.beginTransaction();
        try {
          // The count of deleted rows is discarded here, and callers receive only Unit.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
        } finally {
          database.endTransaction();
          __preparedStmtOfClearHome.release(_stmt);
        }
        return Unit.INSTANCE;
      }
    }, continuation);
  }

  @Override
  public void clearHome() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearHome.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      __preparedStmtOfClearHome.release(_stmt);
    }
  }

  @Override
  public Object getHomeByKeyAsync(String key, Continuation<? super HomeData> continuation) {
    // The query is bound before CoroutinesRoom.execute, so the callable only runs it. A null key
    // binds NULL, matches no row and yields null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM home WHERE `home_key` =?", 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    return CoroutinesRoom.execute(database, false, new Callable<HomeData>() {
      @Override
      public HomeData call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "home_key");
          final int _cursorIndexOfTopData = CursorUtil.getColumnIndexOrThrow(_cursor, "home_data");
          final HomeData _result;
          // Only the first matching row is read, and an empty result gives null. Columns reach
          // HomeData in key, data order.
          if(_cursor.moveToFirst()) {
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final String _tmpTopData;
            _tmpTopData = _cursor.getString(_cursorIndexOfTopData);
            _result = new HomeData(_tmpKey,_tmpTopData);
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
  public HomeData getHomeByKey(String key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM home WHERE `home_key` =?", 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "home_key");
      final int _cursorIndexOfTopData = CursorUtil.getColumnIndexOrThrow(_cursor, "home_data");
      final HomeData _result;
      // This uses the same mapping as the async lookup: first row only, and null when no row
      // matches.
      if(_cursor.moveToFirst()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpTopData;
        _tmpTopData = _cursor.getString(_cursorIndexOfTopData);
        _result = new HomeData(_tmpKey,_tmpTopData);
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
