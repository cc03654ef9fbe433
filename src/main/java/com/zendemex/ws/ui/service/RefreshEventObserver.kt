package com.zendemex.ws.ui.service

import androidx.lifecycle.Observer
import com.zendemex.doctor.bean.EventBusBean
import org.greenrobot.eventbus.EventBus

object RefreshEventObserver :Observer<Boolean>{
    /**
     * False values are ignored. The object holds no state, so one instance serves every observer.
     */
    override fun onChanged(boolean: Boolean) {
        if (boolean){
            // 10024: asks the service time page to reload its calendar
            EventBus.getDefault().post(EventBusBean(10024))
        }
    }
}
