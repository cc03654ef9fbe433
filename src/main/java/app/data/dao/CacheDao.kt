/*
 * Room suspend queries over the cache_data table, looked up by its key column. getCacheByKey
 * returns null when no row matches, and an insert that conflicts replaces the old row.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.zendemex.base.dao.data.Cache

@Dao
interface CacheDao {

    @Query("select * from cache_data")
    suspend fun getAllCache(): MutableList<Cache>

    @Query("select * from cache_data where `key`=:key")
    suspend fun getCacheByKey(key: String): Cache?

    // 新增 - 如果存在则替换
    @Insert(entity = Cache::class, onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCache(cache: Cache): Long

    //删除记录
    @Delete(entity = Cache::class)
    suspend fun deleteCache(cache: Cache)

}
