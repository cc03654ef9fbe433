/*
 * Reads and writes the cache_data table, whose rows pair a text key with a byte blob, through the
 * Room database passed to the constructor. The constructor builds two reusable statement adapters:
 * one for insert-or-replace and one for delete by key. The suspending insert and delete methods
 * run these adapters inside a transaction through CoroutinesRoom.execute. The two read methods
 * instead bind a pooled query, map each cursor row into a Cache through its setters, and release
 * the query when done. Every public method here is a suspend function, so each hands its result
 * back through the supplied continuation.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zendemex.base.dao.data.Cache;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CacheDaoImpl implements CacheDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<Cache> __insertionAdapterOfCache;

  public final EntityDeletionOrUpdateAdapter<Cache> __deletionAdapterOfCache;

  public CacheDaoImpl(RoomDatabase database) {
    this.database = database;
    // Built once and reused for each insert: it supplies the SQL and binds one entity per call.
    // With OR REPLACE, an insert that collides on a unique constraint of the table overwrites the
    // old row instead of failing.
    this.__insertionAdapterOfCache = new EntityInsertionAdapter<Cache>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `cache_data` (`key`,`data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cache value) {
        // Parameters are 1-based, so slot 1 is key and slot 2 is data, matching the column order
        // in the SQL above. A null field is bound as SQL NULL rather than left unbound.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.getData());
        }
      }
    };
    // Deletes by key alone and ignores the entity's data. Because `key` = NULL is never true in
    // SQL, an entity with a null key deletes nothing.
    this.__deletionAdapterOfCache = new EntityDeletionOrUpdateAdapter<Cache>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `cache_data` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cache value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
  }

  @Override
  public Object insertCache(final Cache cache, Continuation<? super Long> continuation) {
    // setTransactionSuccessful runs only if the insert returned. An exception therefore reaches
    // endTransaction with the transaction unmarked, and the write is rolled back.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // This is the row id SQLite reports for the written row.
          long _result = __insertionAdapterOfCache.insertAndReturnId(cache);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteCache(final Cache cache, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          __deletionAdapterOfCache.handle(cache);
          database.setTransactionSuccessful();
        } finally {
          database.endTransaction();
        }
        // Unit.INSTANCE is the Kotlin Unit value this suspend function completes with.
        return Unit.INSTANCE;
      }
    }, continuation);
  }

  @Override
  public Object getCacheByKey(String key, Continuation<? super Cache> continuation) {
    // The query is taken from Room's pool and bound on the calling thread before the callable
    // runs. It must go back through release, which the finally block does after the cursor is
    // closed. A null key binds NULL, which matches no row, so the lookup then yields null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from cache_data where `key`=?", 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    return CoroutinesRoom.execute(database, false, new Callable<Cache>() {
      @Override
      public Cache call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final Cache _result;
          // Only the first row is read, and no row at all gives a null result rather than an
          // exception.
          if(_cursor.moveToFirst()) {
            _result = new Cache();
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            _result.setKey(_tmpKey);
            final byte[] _tmpData;
            _tmpData = _cursor.getBlob(_cursorIndexOfData);
            _result.setData(_tmpData);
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
  public Object getAllCache(Continuation<? super List<Cache>> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from cache_data", 0);
    return CoroutinesRoom.execute(database, false, new Callable<List<Cache>>() {
      @Override
      public List<Cache> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          // The list is presized to the row count, so a table of 3 rows allocates capacity 3. An
          // empty table yields an empty list, never null.
          final List<Cache> _result = new ArrayList<Cache>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Cache _item;
            _item = new Cache();
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            _item.setKey(_tmpKey);
            final byte[] _tmpData;
            _tmpData = _cursor.getBlob(_cursorIndexOfData);
            _item.setData(_tmpData);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
