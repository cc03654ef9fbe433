package com.zendemex.base.utils

import app.consult.prefs.ChatPrefs

/** Keeps the signed-in doctor's avatar and nickname where the chat screens read them. */
object UserInfoHolder {
    fun updateAvatar(avatar: String?) {
        if (!avatar.isNullOrEmpty()) ChatPrefs.setDoctorAvatar(avatar)
    }

    fun updateNickName(nickName: String?) {
        if (!nickName.isNullOrEmpty()) ChatPrefs.setDoctorName(nickName)
    }
}
