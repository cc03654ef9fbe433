package com.zendemex.im.ui

import app.data.dao.RobotDao
import com.google.gson.Gson
import com.zendemex.base.dao.data.RobotData

/** One stored line of the robot chat: its text, and type 1 when the member sent it, 0 for the robot. */
class RobotChatEntity {
    var content: String? = null
    var type: Int = 0
}

private const val HISTORY_PREFIX = "robot_history_"
private var lastHistoryKey = 0L

/** Stores the line in the robot table under a key that sorts in insertion order. */
fun RobotDao.insert(entity: RobotChatEntity): Long {
    val key = synchronized(HISTORY_PREFIX) {
        lastHistoryKey = maxOf(lastHistoryKey + 1, System.currentTimeMillis() * 1000)
        lastHistoryKey
    }
    return insertRobot(RobotData(HISTORY_PREFIX + String.format("%020d", key), Gson().toJson(entity)))
}

fun RobotDao.getAllHistory(): List<RobotChatEntity> = getRobotList()
    .filter { it.key.startsWith(HISTORY_PREFIX) }
    .sortedBy { it.key }
    .map { Gson().fromJson(it.value, RobotChatEntity::class.java) }

fun RobotDao.clear() {
    getRobotList().filter { it.key.startsWith(HISTORY_PREFIX) }.forEach { deleteRobots(it) }
}
