package com.zendemex.doctor.dialog

import android.content.Context
import com.zendemex.ws.bean.BottomBean
import com.zendemex.ws.bean.ServiceOtherModeParser

/** Picks one reason from the list; the listener gets its title. */
class ReasonListDialog(context: Context, type: String, reasonList: List<ServiceOtherModeParser>) :
    BottomSelectDialog(context, type, reasonList.map { BottomBean(it.title, it.status) }) {

    fun setSelectListener(listener: (reason: String) -> Unit) {
        selectListener = { _, bean -> listener(bean.title ?: "") }
    }
}
