/*
 * Turns a true change result into EventBusBean 10024, which the activity handles by reloading its
 * dates.
 */
package com.zendemex.ws.ui.service

import androidx.lifecycle.Observer

import com.zendemex.doctor.bean.EventBusBean

import org.greenrobot.eventbus.EventBus

object ServiceTimeRefreshObserver :Observer<Boolean> {
    override fun onChanged(it: Boolean) {
        if (it) {
            EventBus.getDefault().post(EventBusBean(10024))
        }
    }
}
