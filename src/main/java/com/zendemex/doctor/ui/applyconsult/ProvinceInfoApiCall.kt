/*
 * Fetches the area list through the shared API service and turns every failure except cancellation
 * into a returned response. Errors are logged and reported as a ZhaoLogEvent built from urlPath
 * and params, neither of which is sent with the request. Successful replies then pass a
 * result-code check that can clear the session, post SystemEvent(1) and cancel the calling scope.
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

suspend fun CoroutineScope.provinceInfoApiCall(urlPath: String, params: Map<String, Any>?) =
        run {
            val data = try {
                Api.Companion.service().getAreaList()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it is not turned into an error response or reported
                // as an error event.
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
                                    // A null or empty map is reported as an empty string, so the
                                    // event never carries "{}".
                                    Gson().toJson(params)
                                },
                                1000,
                                exception.message
                        )
                )
                // This exits only the run block, so the result-code check below is skipped for
                // failed calls.
                return@run exception.toResponse()
            }
            // Auth failure: clear the session and cancel the scope
            if (data.result == 403 || data.result == 1001 ||
                data.result == 1000 || data.result == 1002) {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                cancel()
            }
            data
        }
