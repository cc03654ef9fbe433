/*
 * Formats a millisecond duration as minutes and zero-padded seconds, never hours: 3,725,000 ms
 * gives 62:05.
 */
package app.util

import java.util.concurrent.TimeUnit

object TimeFormatter {
    /**
     * 将毫秒时长转换为可读的时间格式，例如"9:42"。
     *
     * @param millis 毫秒时长。
     * @return 转换后的时间格式字符串。
     */
    fun formatDuration(millis: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis - minutes * 60 * 1000)
        return String.format("%d:%02d", minutes, seconds)
    }
}
