/*
 * Maps an integer consultant level to display data: a short name, a drawable icon, a color
 * resource and a full title, each null outside its range. Names cover levels 1 to 8, while the
 * other three lookups cover only 1 to 4.
 */
package app.card.factory

import com.zendemex.doctor.R

/**
 * 咨询师等级帮助类
 */
object ConsultLevelHelper {

    fun getLevelName(level: Int): String? {
        return when (level) {
            1 -> "实习"
            2 -> "初级"
            3 -> "中级"
            4 -> "资深"
            5 -> "医生"
            6 -> "专家"
            7 -> "督导师"
            8 -> "治疗师"
            else -> null
        }
    }

    /**
     * Returns a drawable resource id; level 5, for instance, has a name but gets null here.
     */
    fun getLevelIcon(level: Int): Int? {
        return when (level) {
            1 -> R.drawable.app_icon_consult_learn
            2 -> R.drawable.app_icon_consult_chu
            3 -> R.drawable.app_icon_consult_zhong
            4 -> R.drawable.app_icon_consult_zi
            else -> null
        }
    }

    fun getLevelColor(level: Int): Int? {
        return when (level) {
            1 -> com.zendemex.base.R.color.color_FFA81B
            2 -> com.zendemex.base.R.color.color_D59E66
            3 -> com.zendemex.base.R.color.color_90A2BE
            4 -> com.zendemex.base.R.color.color_DAAE54
            else -> null
        }
    }

    fun getConsultantTitle(level: Int): String? {
        return when (level) {
            1 -> "实习咨询师"
            2 -> "初级咨询师"
            3 -> "中级咨询师"
            4 -> "资深咨询师"
            else -> null
        }
    }
    /**
     * Accepts the same 1 to 4 range as the icon, color and title lookups, so true means all three
     * return non-null.
     */
    fun isValidLevel(level: Int): Boolean {
        return level == 1 || level == 2 || level == 3 || level == 4
    }
}
