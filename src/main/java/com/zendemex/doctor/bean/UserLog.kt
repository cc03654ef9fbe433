package com.zendemex.doctor.bean

/**
 * The user a log record belongs to; userId 0 when nobody is logged in.
 */
data class UserLog(val nick: String?, val userId: Long)
