package com.zendemex.doctor.bean

/**
 * One local log record, saved as JSON under cache/mkl/<createTime>.txt and uploaded in batches.
 */
data class LogItem(
        val createTime: Long,
        var uploadTime: Long?,
        val event: Int,
        val level: String,
        val content: LogItemBean,
        val user: UserLog
)
