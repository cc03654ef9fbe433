/*
 * Room access to the robot table, looked up by robot_key. Lookup, replacing insert, delete and
 * clear each come as a suspend form and a blocking form, plus two blocking reads of the whole
 * table.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.zendemex.base.dao.data.RobotData

@Dao
interface RobotDao {

    @Query("SELECT * FROM robot WHERE `robot_key` =:selectKey")
    suspend fun getRobotByKeyAsync(selectKey: String): RobotData?

    @Query("SELECT * FROM robot WHERE `robot_key` =:selectKey")
    fun getRobotByKey(selectKey: String): RobotData?

    // 新增 - 如果存在则替换
    @Insert(entity = RobotData::class, onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRobotAsync(record: RobotData): Long

    @Insert(entity = RobotData::class, onConflict = OnConflictStrategy.REPLACE)
    fun insertRobot(record: RobotData): Long

    //删除记录
    @Delete
    suspend fun deleteRobotsAsync(vararg robotData: RobotData): Int

    @Delete
    fun deleteRobots(vararg robotData: RobotData): Int

    //清空全部
    @Query("DELETE FROM robot")
    suspend fun clearRobotAsync()

    /**
     * Removes every row in one statement without needing the entities.
     */
    @Query("DELETE FROM robot")
    fun clearRobot()

    /**
     * Both full reads return all rows. This one gives a mutable list, and getRobotList gives a
     * read-only List.
     */
    @Query("SELECT * FROM robot")
    fun getRobotRecords(): MutableList<RobotData>

    @Query("SELECT * FROM robot")
    fun getRobotList(): List<RobotData>

}
