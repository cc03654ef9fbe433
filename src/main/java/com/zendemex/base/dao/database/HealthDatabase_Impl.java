/*
 * Opens, creates, checks and clears the SQLite database behind HealthDatabase, and hands out its
 * three DAOs. createOpenHelper wires a RoomOpenHelper delegate whose table SQL and TableInfo
 * checks must match the HomeData, RobotData and Cache entities exactly. Changing an entity
 * therefore needs matching changes here, a new schema version with new identity hashes, and a
 * migration. The invalidation tracker watches the same three tables so that observers of DAO
 * queries get notified, and each DAO getter builds its DAO once per database instance.
 */
package com.zendemex.base.dao.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.dao.CacheDao;
import app.data.dao.CacheDaoImpl;
import app.data.dao.HomeDao;
import app.data.dao.HomeDaoImpl;
import app.data.dao.RobotDao;
import app.data.dao.RobotDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's database class for HealthDatabase, written out by hand: the schema and identity hash are those
 * room-compiler 2.4.2 derives from the three entities; the DAOs are the implementations in app.data.dao.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HealthDatabase_Impl extends HealthDatabase {
  // volatile so that the double-checked getters below publish a fully built DAO to other threads.
  private volatile CacheDao _cacheDao;

  private volatile HomeDao _homeDao;

  private volatile RobotDao _robotDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 3 goes to the delegate. The two strings after it are the identity hashes that
    // RoomOpenHelper compares with the one stored in the database to detect a schema change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS keeps creation from failing when a table is already there. Column names,
        // types and NOT NULL flags must equal what onValidateSchema expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `home` (`home_key` TEXT NOT NULL, `home_data` TEXT, PRIMARY KEY(`home_key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `robot` (`robot_key` TEXT NOT NULL, `robot_value` TEXT NOT NULL, PRIMARY KEY(`robot_key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cache_data` (`key` TEXT NOT NULL, `data` BLOB, PRIMARY KEY(`key`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used by destructive migration: each registered callback's onDestructiveMigration is told
        // after the drops, and the tables are then built again through createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `home`");
        _db.execSQL("DROP TABLE IF EXISTS `robot`");
        _db.execSQL("DROP TABLE IF EXISTS `cache_data`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection for the base class and prepares the invalidation tracker on it,
        // then tells each registered callback that the database is open.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any FTS sync triggers before a migration runs; with no FTS entities, onPostMigrate
        // has nothing to recreate.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks each table by building the expected TableInfo and comparing it with what
      // TableInfo.read finds in the file. The first mismatch returns a failed result whose message
      // prints both, and RoomOpenHelper treats that result as an invalid schema.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsHome = new HashMap<String, TableInfo.Column>(2);
        // Column arguments are name, SQL type, NOT NULL, primary-key position (1 for the key, 0
        // otherwise), default value and origin. Here home_key is the NOT NULL first key column,
        // and home_data may be null.
        _columnsHome.put("home_key", new TableInfo.Column("home_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHome.put("home_data", new TableInfo.Column("home_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHome = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHome = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHome = new TableInfo("home", _columnsHome, _foreignKeysHome, _indicesHome);
        final TableInfo _existingHome = TableInfo.read(_db, "home");
        if (! _infoHome.equals(_existingHome)) {
          return new RoomOpenHelper.ValidationResult(false, "home(com.zendemex.base.dao.data.HomeData).\n"
                  + " Expected:\n" + _infoHome + "\n"
                  + " Found:\n" + _existingHome);
        }
        final HashMap<String, TableInfo.Column> _columnsRobot = new HashMap<String, TableInfo.Column>(2);
        _columnsRobot.put("robot_key", new TableInfo.Column("robot_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRobot.put("robot_value", new TableInfo.Column("robot_value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRobot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRobot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRobot = new TableInfo("robot", _columnsRobot, _foreignKeysRobot, _indicesRobot);
        final TableInfo _existingRobot = TableInfo.read(_db, "robot");
        if (! _infoRobot.equals(_existingRobot)) {
          return new RoomOpenHelper.ValidationResult(false, "robot(com.zendemex.base.dao.data.RobotData).\n"
                  + " Expected:\n" + _infoRobot + "\n"
                  + " Found:\n" + _existingRobot);
        }
        final HashMap<String, TableInfo.Column> _columnsCacheData = new HashMap<String, TableInfo.Column>(2);
        _columnsCacheData.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheData.put("data", new TableInfo.Column("data", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCacheData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCacheData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCacheData = new TableInfo("cache_data", _columnsCacheData, _foreignKeysCacheData, _indicesCacheData);
        final TableInfo _existingCacheData = TableInfo.read(_db, "cache_data");
        if (! _infoCacheData.equals(_existingCacheData)) {
          return new RoomOpenHelper.ValidationResult(false, "cache_data(com.zendemex.base.dao.data.Cache).\n"
                  + " Expected:\n" + _infoCacheData + "\n"
                  + " Found:\n" + _existingCacheData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "622dc2ca00ecbd977dd3bc375a598a76", "afa6b233e0bb682eec4a558b0bc7d218");
    // Opens the file under configuration.name through the factory chosen when the database was
    // built, with the callback above driving create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so only changes to these three tables notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "home","robot","cache_data");
  }

  @Override
  public void clearAllTables() {
    // The base class throws if this is called on the main thread, unless main-thread queries were
    // allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three DELETEs share one transaction, so either every table is emptied or, if one
      // fails, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `home`");
      _db.execSQL("DELETE FROM `robot`");
      _db.execSQL("DELETE FROM `cache_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file.
      // VACUUM then shrinks the file, but only when no outer transaction is open, since SQLite
      // refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // No entity uses type converters and no auto-migrations are declared, so these methods return
  // empty collections.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked lazy creation: the unsynchronized read serves the common case, and the second
  // check inside the lock makes sure only one CacheDaoImpl is built for this database. homeDao and
  // robotDao follow the same pattern.
  @Override
  public CacheDao cacheDao() {
    if (_cacheDao != null) {
      return _cacheDao;
    } else {
      synchronized(this) {
        if(_cacheDao == null) {
          _cacheDao = new CacheDaoImpl(this);
        }
        return _cacheDao;
      }
    }
  }

  @Override
  public HomeDao homeDao() {
    if (_homeDao != null) {
      return _homeDao;
    } else {
      synchronized(this) {
        if(_homeDao == null) {
          _homeDao = new HomeDaoImpl(this);
        }
        return _homeDao;
      }
    }
  }

  @Override
  public RobotDao robotDao() {
    if (_robotDao != null) {
      return _robotDao;
    } else {
      synchronized(this) {
        if(_robotDao == null) {
          _robotDao = new RobotDaoImpl(this);
        }
        return _robotDao;
      }
    }
  }
}
