package com.zendemex.doctor.bean

/**
 * The request a log record is about, if any.
 */
data class ApiBean(val url: String?, val params: String?)
