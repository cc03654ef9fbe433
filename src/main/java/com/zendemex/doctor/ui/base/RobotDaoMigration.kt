package com.zendemex.doctor.ui.base

import app.data.dao.RobotDao

/** Opens the database through a read, which applies its pending migrations (2 to 3). */
fun RobotDao.getMigration2To3() = getRobotList()
