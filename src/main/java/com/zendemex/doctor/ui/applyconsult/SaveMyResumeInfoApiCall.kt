/*
 * Submits requestParams as a personal resume draft and converts failures other than cancellation
 * into a returned response. A caught exception is logged, posted as a ZhaoLogEvent describing
 * urlPath and params, and returned early. Replies with one of the listed result codes clear
 * CurrentData, post SystemEvent(1) and cancel the receiver scope, after which data is still
 * returned.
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

suspend fun CoroutineScope.saveMyResumeInfoApiCall(
        urlPath: String,
        params: Map<String,Any>?,
        requestParams: MutableMap<String,Any>?
) =
        run {
            val data = try {
                // A null requestParams makes !! throw inside the try, so it is caught below and
                // comes back as an error response plus an event.
                Api.Companion.service().savePersonalResumeDraft(requestParams!!)
            } catch (e: Throwable) {
                // A single catch takes every Throwable, so this check must run first to let
                // coroutine cancellation propagate.
                if (e is CancellationException) throw e
                Log.e("HealthRequest", "request error", e)
                val exception = ApiException.from(e)
                EventBus.getDefault().post(
                        ZhaoLogEvent(
                                urlPath,
                                if (params == null || params.isEmpty()) {
                                    ""
                                } else {
                                    // The event records params, not the requestParams actually
                                    // sent; a null or empty map gives an empty string.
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
                cancel()
            }
            data
        }
