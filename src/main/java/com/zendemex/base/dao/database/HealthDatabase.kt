/*
 * Room database with three entity tables, opened through a double-checked singleton so each
 * process builds at most one instance. Callers call getInstance(context) and then one of the DAO
 * accessors. Older files are upgraded in order by the two migrations: from version 1 both run, and
 * from version 2 only the second runs. Both migrations run SQL that creates tables and nothing
 * else.
 */
package com.zendemex.base.dao.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.dao.CacheDao
import app.data.dao.HomeDao
import app.data.dao.RobotDao
import com.zendemex.base.dao.data.Cache
import com.zendemex.base.dao.data.HomeData
import com.zendemex.base.dao.data.RobotData

/**
 * Raising the version needs a matching Migration passed to addMigrations in getInstance, and its
 * SQL must produce the schema Room expects for these entities, or opening the database fails.
 */
@Database(entities = [HomeData::class, RobotData::class, Cache::class], version = 3)
abstract class HealthDatabase : RoomDatabase() {

    abstract fun cacheDao(): CacheDao

    abstract fun homeDao(): HomeDao

    abstract fun robotDao(): RobotDao

    companion object {
        /**
         * 数据库实例
         */
        @Volatile
        private var INSTANCE: HealthDatabase? = null

        /**
         * 数据库升级版本1到2
         */
        val migration1To2 = object : Migration(1, 2) {
            // Creates only the robot table; cache_data comes from migration2To3, so a version 1
            // file reaches version 3 by running both steps in order.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                        "CREATE TABLE `robot` (`robot_key` TEXT NOT NULL,`robot_value` TEXT NOT NULL,PRIMARY KEY(`robot_key`))")
            }
        }

        val migration2To3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS lets this step succeed whether or not the robot table was already
                // made by the 1→2 step.
                database.execSQL("CREATE TABLE IF NOT EXISTS `robot` (`robot_key` TEXT NOT NULL,`robot_value` TEXT NOT NULL,PRIMARY KEY(`robot_key`))")
                database.execSQL("CREATE TABLE IF NOT EXISTS `cache_data` (`key` TEXT NOT NULL, `data` BLOB, PRIMARY KEY(`key`))")
            }
        }

        fun getInstance(context: Context): HealthDatabase {
            // Reads the volatile field once, so calls after the first return without taking the
            // lock.
            val tmpInstance = INSTANCE
            if (tmpInstance != null) {
                return tmpInstance
            }
            synchronized(this) {
                // Second check under the lock: another thread may have built the instance while
                // this one waited, and without it two databases could be opened.
                INSTANCE?.let { return it }
                // applicationContext keeps the singleton from holding an Activity, and
                // allowMainThreadQueries lets DAO calls run on the UI thread.
                val instance = Room.databaseBuilder(context.applicationContext,
                        HealthDatabase::class.java, "health_database")
                        .allowMainThreadQueries()
                        .addMigrations(migration1To2, migration2To3)
                        .build()
                INSTANCE = instance
                return instance
            }
        }
    }

}
