package com.zendemex.doctor.utils

/** Countdown texts of the order screens. */
object TimeFormatUtil {
    /** seconds as 分秒 (style 2: "05分09秒") or 时分秒 (style 3: "23时05分09秒"); minutes or hours are not capped. */
    fun formatDuration(seconds: Long, style: Int): String {
        val s = if (seconds < 0) 0 else seconds
        return if (style == 3) String.format("%02d时%02d分%02d秒", s / 3600, s % 3600 / 60, s % 60)
        else String.format("%02d分%02d秒", s / 60, s % 60)
    }
}
