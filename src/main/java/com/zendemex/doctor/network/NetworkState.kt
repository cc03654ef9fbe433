package com.zendemex.doctor.network

import app.util.AppContext
import com.zendemex.base.net.NetworkType

/** Whether the device has a network now, as the order screens check before entering a consult room. */
object NetworkState {
    val connected: Boolean
        get() = NetworkType.getNetworkType(AppContext.getApplication()) != 0
}
