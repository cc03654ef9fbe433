/*
 * Requests the history qualification list and never throws for failures other than cancellation.
 * Any other exception is logged, posted as a ZhaoLogEvent on the default EventBus and returned
 * early in its response form. A server reply carrying one of the listed result codes clears
 * CurrentData, posts SystemEvent(1) and cancels the receiver scope.
 */
package com.zendemex.doctor.ui.applyconsult

import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

suspend fun CoroutineScope.occupationConfigListApiCall(urlPath: String, params: Map<String, Any>?) =
        run {
            val data = try {
                // The request takes neither urlPath nor params; they only describe the call in the
                // error event.
                Api.Companion.service().getHistoryQualification()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.e("HealthRequest", "request error", e)
                val exception = ApiException.from(e)
                EventBus.getDefault().post(
                        ZhaoLogEvent(
                                urlPath,
                                if (params == null || params.isEmpty()) {
                                    ""
                                } else {
                                    // Null or empty params become an empty string, while
                                    // mapOf("id" to 3) becomes {"id":3}.
                                    Gson().toJson(params)
                                },
                                1000,
                                exception.message
                        )
                )
                return@run exception.toResponse()
            }
            // Auth failure: clear the session and cancel the scope
            if (data.result == 403 || data.result == 1001 ||
                data.result == 1000 || data.result == 1002) {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                // cancel() does not throw, so data is still returned; the caller meets the
                // cancellation at its next suspension point.
                cancel()
            }
            data
        }
