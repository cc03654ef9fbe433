package app.card.factory

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class TimeUtil {

    companion object {
        /** "mm:ss" (or "HH:mm:ss") one second later; text that is not a time counts as 00:00. */
        fun increaseSecond(time: String): String {
            // Each colon-separated piece becomes a number; blank or non-numeric pieces count as 0.
            val parts = time.split(":").map { it.trim().toIntOrNull() ?: 0 }
            // Folds the pieces base 60 into total seconds: "59:59" gives 59*60+59 = 3599, plus one
            // is 3600, so h is 1 and the result is "01:00:00".
            val seconds = parts.fold(0) { total, part -> total * 60 + part } + 1
            val h = seconds / 3600
            val ms = String.format("%02d:%02d", seconds / 60 % 60, seconds % 60)
            // The hour prefix appears only once the total reaches 3600 seconds, so "00:05:09"
            // comes back as "05:10".
            return if (h > 0) String.format("%02d:", h) + ms else ms
        }

        //时间戳的最大值
        const val MAX_TIME_MILLIS = 9999999999999

        @SuppressLint("SimpleDateFormat")
        /** A time in milliseconds in formatTime's pattern of this index (the time-point strip's labels). */
        fun secondToFormat2(time: Long, index: Int): String = formatTime(time, index)

        fun formatTime(time: Long, index: Int = 1): String {
            // Unknown indexes fall back to index 1's pattern; 5, 8 and 15 share "HH:mm", and 7 and
            // 12 share "yyyy.MM.dd".
            val sdf: SimpleDateFormat = when (index) {
                1 -> SimpleDateFormat("yyyy-MM-dd HH:mm")
                2 -> SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                3 -> SimpleDateFormat("yyyy-MM-dd")
                4 -> SimpleDateFormat("yyyy年MM月dd日")
                5 -> SimpleDateFormat("HH:mm")
                6 -> SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
                7 -> SimpleDateFormat("yyyy.MM.dd")
                8 -> SimpleDateFormat("HH:mm")
                9 -> SimpleDateFormat("HH:mm:ss")
                10 -> SimpleDateFormat("MM月dd日")
                11 -> SimpleDateFormat("yyyy.MM")
                12 -> SimpleDateFormat("yyyy.MM.dd")
                13 -> SimpleDateFormat("yyyy.MM.dd HH:mm:ss:SSS")
                14 -> SimpleDateFormat("yyyy.MM.dd HH:mm")
                15 -> SimpleDateFormat("HH:mm")
                else -> SimpleDateFormat("yyyy-MM-dd HH:mm")
            }
            // DateFormat.format accepts the Long as a Number and treats it as epoch milliseconds
            // in the default time zone.
            return sdf.format(time)
        }

        @SuppressLint("SimpleDateFormat")
        fun parseTime(time: String, type: Int = 1): Date? {
            // Both branches use "HH:mm", so type has no effect; only hour and minute come from the
            // text, and unparseable text makes parse throw ParseException.
            when(type) {
                1 -> return SimpleDateFormat("HH:mm").parse(time)
                else -> return SimpleDateFormat("HH:mm").parse(time)
            }
        }

        fun formatCurrentDate(type: Int = 1): String {
            val calender = Calendar.getInstance()
            return formatTime(calender.time.time, type)
        }

        fun formatMonthOffset(offset: Int, formatType: Int = 1): String {
            val calendar = Calendar.getInstance()
            // Calendar clamps the day to the target month, so March 31 with offset -1 becomes the
            // last day of February.
            calendar.add(Calendar.MONTH, offset)
            return formatTime(calendar.time.time, formatType)
        }

        /**
         * 获取今天是本月的第几天
         */
        fun getDayOfMonth(): Int {
            return Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        }

        /**
         * 今天的展示为时:分，其他日期展示为年月日
         */
        fun formatDateOrTime(dateStr: Long): String {
            // Today shows as "HH:mm"; any other day uses index 4's year-month-day pattern.
            return if (isToday(dateStr)) {
                formatTime(dateStr, 5)
            } else {
                formatTime(dateStr, 4)
            }
        }

        /**
         * 时间展示，今天的展示为xx:xx 昨天的展示为昨天 更早的展示为yyyy.MM.dd
         *
         * @param dateStr 时间
         */
        fun formatRelativeDay(dateStr: Long): String {
            return if (isToday(dateStr)) {
                formatTime(dateStr, 5)
            } else {
                // Yesterday is found by string equality: the time is formatted as "yyyy.MM.dd" and
                // isYesterday compares it with yesterday formatted the same way.
                if (isYesterday(formatTime(dateStr, 12))) {
                    "昨天"
                } else formatTime(dateStr, 12)
            }
        }

        /**
         * 传入的为毫秒数
         *
         * @param durationMillis 毫秒数
         */
        fun format(seconds: Long, type: Int): String {
            // Splits the count as seconds: 90061 gives day 1, hour 1 and minute 1, so type 0
            // yields "1天1小时", type 1 yields "25小时1分钟" and any other type "25:01:01".
            val day = seconds / 86400
            val hour = seconds % 86400 / 3600
            val minute = seconds % 3600 / 60
            return when (type) {
                0 -> "${day}天" + if (hour > 0) "${hour}小时" else ""
                1 -> "${day * 24 + hour}小时" + if (minute > 0) "${minute}分钟" else ""
                else -> String.format("%02d:%02d:%02d", day * 24 + hour, minute, seconds % 60)
            }
        }

        fun formatDuration(durationMillis: Long): String {
            val duration = durationMillis / 1000
            val day = duration / 86400
            val hour = (duration - day * 60 * 60 * 24) / 3600
            val minute = (duration - day * 60 * 60 * 24 - hour * 60 * 60) / 60
            val sb = StringBuffer()
            // With days present the minutes are dropped, so 90061000 ms gives "1天1小时", while
            // anything under a minute, such as 59000 ms, gives an empty string.
            if (day > 0) {
                sb.append(day.toString() + "天")
                if (hour > 0) {
                    sb.append(hour.toString() + "小时")
                }
            } else {
                if (hour > 0) {
                    sb.append(hour.toString() + "小时")
                }
                if (minute > 0) {
                    sb.append(minute.toString() + "分钟")
                }
            }
            return sb.toString()
        }

        /**
         * 将时间字符串转换为毫秒数
         */
        @SuppressLint("SimpleDateFormat")
        fun parseDateToMillis(date: String, sdfType: Int = 1): Long {
            // This table matches formatTime only for indexes 1 to 4: here 5 is "HH:mm:ss" and 6 is
            // "yyyy-MM".
            val sdf: SimpleDateFormat = when (sdfType) {
                1 -> SimpleDateFormat("yyyy-MM-dd HH:mm")
                2 -> SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                3 -> SimpleDateFormat("yyyy-MM-dd")
                4 -> SimpleDateFormat("yyyy年MM月dd日")
                5 -> SimpleDateFormat("HH:mm:ss")
                6 -> SimpleDateFormat("yyyy-MM")
                else -> SimpleDateFormat("yyyy-MM-dd HH:mm")
            }
            // Unparseable text makes parse throw ParseException; a time-only pattern yields
            // milliseconds on the formatter's default date in the local zone, not on today.
            return sdf.parse(date).time
        }

        /**
         * 判断是否是昨天
         *
         * @param dateStr 时间
         */
        private fun isYesterday(dateStr: String?): Boolean {
            if (dateStr == null || dateStr.isEmpty()) {
                return false
            }
            val sdf = SimpleDateFormat("yyyy.MM.dd")
            val d = Date()
            val cal = Calendar.getInstance()
            cal.time = d
            // Calendar.add rolls across month and year borders, so on March 1 the comparison
            // string is the last day of February.
            cal.add(Calendar.DATE, -1)
            // The caller must pass the same "yyyy.MM.dd" form; text in another form does not
            // match.
            return dateStr == sdf.format(cal.time)
        }

        /**
         * 判断是否是今天
         *
         * @param time
         */
        private fun isToday(time: Long): Boolean {
            val currentCal = Calendar.getInstance()
            currentCal.time = Date(System.currentTimeMillis())
            val customerCal = Calendar.getInstance()
            customerCal.timeInMillis = time
            // Same day means equal year, month and day-of-month fields in the default time zone,
            // not a 24-hour window.
            return customerCal[Calendar.YEAR] == currentCal[Calendar.YEAR] && customerCal[Calendar.MONTH] == currentCal[Calendar.MONTH] && customerCal[Calendar.DATE] == currentCal[Calendar.DATE]
        }

        /**
         * 计算时间戳与当前时间相差的年份
         */
        fun yearDifference(time: Long): Int {
            val currentCal = Calendar.getInstance()
            currentCal.time = Date(System.currentTimeMillis())
            val customerCal = Calendar.getInstance()
            customerCal.timeInMillis = time
            // Only year fields are compared, so December 31 of last year and January 1 of this
            // year differ by 1; abs makes future times positive too.
            return Math.abs(currentCal[Calendar.YEAR] - customerCal[Calendar.YEAR])
        }

        /**
         * 判断时间是否在开始和结束时间之间（含两端）
         */
        fun isTimeInRange(nowTime: Date, startTime: Date, endTime: Date): Boolean {
            // Endpoint equality is checked first because Calendar.after and before are strict;
            // with start later than end, only the endpoints return true.
            if (nowTime.time == startTime.time || nowTime.time == endTime.time) {
                return true
            }
            val date = Calendar.getInstance()
            date.time = nowTime
            val start = Calendar.getInstance()
            start.time = startTime
            val end = Calendar.getInstance()
            end.time = endTime
            return date.after(start) && date.before(end)
        }

        /**
         * 时间差，传入的为秒数
         * @param type    type 0-天,1-小时,2-分钟
         */
        fun formatElapsed(elapsedTime: Long, type: Int = 1): String {
            // Each unit is the whole total truncated, not a remainder: 90061 seconds gives "1天",
            // "25小时" or "1501分钟" for type 0, 1 or 2.
            val day = elapsedTime / (60 * 60 * 24)
            val hour = elapsedTime / (60 * 60)
            val min = elapsedTime / 60
            return when (type) {
                0 -> "" + day + "天"
                1 -> "" + hour + "小时"
                2 -> "" + min + "分钟"
                else -> ""
            }
        }

        fun isDayInRange(startDay: Int, endDay: Int): Boolean {
            // Both bounds are inclusive: startDay 1 and endDay 5 accept days 1 through 5.
            return getDayOfMonth() >= startDay && getDayOfMonth() <= endDay
        }

        /**
         * 根据时间下标获取时间的区间值
         */
        fun getIntervalMillis(timeIndex: Int): Long {
            // Indexes cycle every four: 5 maps like 1 to 1800000 ms (30 minutes), 2 to 3600000 and
            // 3 to 7200000. A negative index gives a negative remainder, e.g. -1 % 4 is -1, which
            // matches no branch and returns 0.
            when (timeIndex % 4) {
                0 -> return -1
                1 -> return 1800000
                2 -> return 3600000
                3 -> return 7200000
            }
            return 0
        }

        /**
         *  计算两个时间戳相差的天数
         */
        fun daysBetween(smdate: Long, bdate: Long): Int {
            // Integer division truncates toward zero, so 36 hours count as 1 day, and a bdate
            // earlier than smdate gives a negative result.
            var between_days= ((bdate - smdate) / (1000 * 3600 * 24)).toInt()
            return between_days
        }

        /**
         * 功 能：获取时间段
         */
        fun getDayPeriod(): String {
            val calender = Calendar.getInstance()
            val hour = calender[Calendar.HOUR_OF_DAY]
            // Hours 0-11, 12-17 and 18-23 pick the three labels.
            return if (hour < 12) {
                "上午"
            } else if (hour < 18) {
                "下午"
            } else {
                "晚上"
            }
        }

        fun getTimeGreeting(): String {
            val calender = Calendar.getInstance()
            val hour = calender[Calendar.HOUR_OF_DAY]
            // Hour-of-day bands are 0-2, 3-5, 6-7, 8-10, 11-12, 13-16, 17-18, 19-22 and 23, with
            // 23 sharing the 0-2 label.
            return if (hour < 3) {
                "深夜"
            } else if (hour < 6) {
                "凌晨"
            } else if (hour < 8) {
                "早晨"
            } else if (hour < 11) {
                "上午"
            } else if (hour < 13) {
                "中午"
            } else if (hour < 17) {
                "下午"
            } else if (hour < 19) {
                "傍晚"
            } else if (hour < 23) {
                "晚上"
            } else {
                "深夜"
            }
        }

        /**
         * 去掉冒号后把最后一位数字加一，逢满进位
         */
        fun nextTimeSlot(start: String): String? {
            val temp = StringBuilder()
            val timeStr = start.replace(":", "")
            var hour1: Int
            var hour2: Int
            var minutes1: Int
            var minutes2: Int
            // Four digits are read as HH:mm; any other length takes the five-digit branch, which
            // reads a fifth digit and throws on shorter input. Non-digit characters make toInt
            // throw.
            if (timeStr.length == 4) {
                hour1 = timeStr.substring(0, 1).toInt()
                hour2 = timeStr.substring(1, 2).toInt()
                minutes1 = timeStr.substring(2, 3).toInt()
                minutes2 = timeStr.substring(3, 4).toInt()
                // Carries like a clock: "09:59" becomes "10:00", and "23:59" becomes "24:00"
                // because the hour does not wrap.
                if (minutes2 < 9) {
                    minutes2++
                } else if (minutes1 < 5) {
                    minutes1++
                    minutes2 = 0
                } else {
                    minutes1 = 0
                    minutes2 = 0
                    if (hour2 < 9) {
                        hour2++
                    } else {
                        hour1++
                        hour2 = 0
                    }
                }

                temp.append(hour1).append(hour2).append(":").append(minutes1).append(minutes2)
            } else {
                hour1 = timeStr.substring(0, 1).toInt()
                hour2 = timeStr.substring(1, 2).toInt()
                minutes1 = timeStr.substring(2, 3).toInt()
                minutes2 = timeStr.substring(3, 4).toInt()
                var lastDigit = timeStr.substring(4, 5).toInt()
                // Here digits roll at 9, 5 and 9 from the right, so "12359" becomes "124:00", with
                // the colon after the third digit; characters past the fifth are ignored.
                if (lastDigit < 9) {
                    lastDigit++
                } else if (minutes2 < 5) {
                    minutes2++
                    lastDigit = 0
                } else if (minutes1 < 9) {
                    minutes1++
                    minutes2 = 0
                    lastDigit = 0
                } else {
                    minutes1 = 0
                    minutes2 = 0
                    lastDigit = 0
                    if (hour2 < 9) {
                        hour2++
                    } else {
                        hour1++
                        hour2 = 0
                    }
                }

                temp.append(hour1).append(hour2).append(minutes1).append(":").append(minutes2)
                    .append(lastDigit)
            }
            return temp.toString()
        }

    }
}
