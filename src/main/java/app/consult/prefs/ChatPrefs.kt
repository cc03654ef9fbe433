/*
 * Keeps chat-related values in the UserDefaults key-value store under fixed keys. A read returns
 * an empty string, or zero for integers, when nothing has been saved. Avatar and name for the two
 * roles, the real mobile number and the remote openid are plain get and set string pairs. roleType
 * is read-only and combines two stored integers.
 */
package app.consult.prefs

import com.dubmic.basic.cache.UserDefaults

/**
 * 聊天室缓存
 */
object ChatPrefs {
    /**
     * Exposes the object itself as a static field for Java callers.
     */
    @JvmField val instance = this

    fun setConsultAvatar(avatar: String) {
        UserDefaults.getInstance().setValue("sp_consult_avatar", avatar)
    }

    fun getConsultAvatar(): String {
        return UserDefaults.getInstance().getValue("sp_consult_avatar", "")
    }

    fun setConsultName(name: String) {
        UserDefaults.getInstance().setValue("sp_consult_name", name)
    }

    fun getConsultName(): String {
        return UserDefaults.getInstance().getValue("sp_consult_name", "")
    }

    fun setDoctorAvatar(avatar: String) {
        UserDefaults.getInstance().setValue("sp_doctor_avatar", avatar)
    }

    fun getDoctorAvatar(): String {
        return UserDefaults.getInstance().getValue("sp_doctor_avatar", "")
    }

    fun setDoctorName(name: String) {
        UserDefaults.getInstance().setValue("sp_doctor_name", name)
    }

    fun getDoctorName(): String {
        return UserDefaults.getInstance().getValue("sp_doctor_name", "")
    }

    /**
     * 真实手机号
     */
    var realMobile: String
        set(mobile) {
            UserDefaults.getInstance().setValue("sp_real_mobile", mobile)
        }
        get() {
            return UserDefaults.getInstance().getValue("sp_real_mobile", "")
        }

    /**
     * 保存openid
     */
    var remoteOpenid: String
        set(openId) {
            UserDefaults.getInstance().setValue("sp_remote_openid", openId)
        }
        get() {
            return UserDefaults.getInstance().getValue("sp_remote_openid", "")
        }

    /**
     * 角色类型，为7时取临时角色类型
     */
    val roleType: Int get() {
        // For example, roletype 7 with temp_roletype 3 gives 3, and roletype 2 gives 2 whatever
        // temp_roletype holds. With neither saved, the result is 0.
        var roletype = UserDefaults.getInstance().getValue("roletype", 0)
        val temp_roletype = UserDefaults.getInstance().getValue("temp_roletype", 0)
        if (roletype == 7) {
            roletype = temp_roletype
        }
        return roletype
    }

}
