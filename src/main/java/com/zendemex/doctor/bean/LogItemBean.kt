package com.zendemex.doctor.bean

/**
 * Where a log record was written and what it says.
 */
data class LogItemBean(
        val packageName: String?,
        val className: String?,
        val method: String?,
        val line: String?,
        val message: String?,
        val api: ApiBean
)
