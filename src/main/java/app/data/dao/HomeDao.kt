/*
 * Room access to the home table, looked up by home_key. Each operation comes twice: a suspend form
 * for coroutines and a blocking form that must run off the main thread.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.zendemex.base.dao.data.HomeData

@Dao
interface HomeDao {

    @Query("SELECT * FROM home WHERE `home_key` =:selectKey")
    suspend fun getHomeByKeyAsync(selectKey: String): HomeData?

    @Query("SELECT * FROM home WHERE `home_key` =:selectKey")
    fun getHomeByKey(selectKey: String): HomeData?
    // 新增 - 如果存在则替换
    @Insert(entity = HomeData::class, onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHomeAsync(record: HomeData): Long

    /**
     * Returns the row id of the inserted row. A conflict replaces the existing row.
     */
    @Insert(entity = HomeData::class, onConflict = OnConflictStrategy.REPLACE)
    fun insertHome(record: HomeData): Long

    //删除记录
    @Delete
    suspend fun deleteHomesAsync(vararg homeData: HomeData): Int

    /**
     * Returns how many of the given rows were deleted. Rows that are not found add nothing.
     */
    @Delete
    fun deleteHomes(vararg homeData: HomeData): Int

    //清空全部
    @Query("DELETE FROM home")
    suspend fun clearHomeAsync()

    @Query("DELETE FROM home")
    fun clearHome()

}
