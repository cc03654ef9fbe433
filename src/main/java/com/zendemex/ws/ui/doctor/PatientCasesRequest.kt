/*
 * Fetches the case list for a params map on the IO dispatcher, with the map cast to String keys.
 * Caught errors become ResponseBeans. A successful bean whose result is in the listed code set
 * instead wipes CurrentData, posts SystemEvent(1) and cancels.
 */
package com.zendemex.ws.ui.doctor

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import org.greenrobot.eventbus.EventBus

internal class PatientCasesRequest(private val params: Map<*, *>) {
    suspend fun execute(): ResponseBean<*> {
        // Exceptions but cancellation are logged, reported through EventBus and converted, not
        // rethrown.
        return withContext(Dispatchers.IO) {
            try {
                Api.hospitalApi().getCases(params as Map<String, *>)
            } catch (th: Throwable) {
                // Kept ahead of the logging so a cancelled load is neither reported nor turned
                // into a bean.
                if (th is CancellationException) throw th
                Log.e("HealthRequest", "request error", th)
                ApiException.from(th).let {
                    // 错误上报
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, it.message))
                    return@withContext it.toResponse()
                }
            }.apply {
                // Only beans that came back from getCases reach this check, since the catch path
                // returned early.
                if (result == 403 || result == 1001 || result == 1000 || result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
            }
        }
    }
}
