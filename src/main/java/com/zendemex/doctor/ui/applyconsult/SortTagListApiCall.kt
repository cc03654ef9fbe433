/*
 * Fetches the consultant tag list and returns either the server reply or the response form of the
 * caught exception, rethrowing only cancellation. Failures are logged and posted as a ZhaoLogEvent
 * before an early return from run. Replies with one of the four listed result codes clear the
 * session data, post SystemEvent(1) and cancel the scope the call runs in.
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

suspend fun CoroutineScope.sortTagListApiCall(urlPath: String, params: Map<String, Any>?) =
        run {
            val data = try {
                // urlPath and params do not reach this request; they are used only when reporting
                // a failure.
                Api.Companion.service().getConsultantTagList()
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
                                    // Serialised only when there are entries; for example,
                                    // mapOf("page" to 1) is reported as {"page":1}.
                                    Gson().toJson(params)
                                },
                                1000,
                                exception.message
                        )
                )
                // The early return skips the result-code check, so a failed call never clears the
                // session.
                return@run exception.toResponse()
            }
            // Auth failure: clear the session and cancel the scope
            if (data.result == 403 || data.result == 1001 ||
                data.result == 1000 || data.result == 1002) {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                // The scope is cancelled without throwing here, so the reply is still returned to
                // the caller.
                cancel()
            }
            data
        }
