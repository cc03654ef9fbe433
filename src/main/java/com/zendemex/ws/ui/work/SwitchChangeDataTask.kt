/*
 * Runs the switch request on the IO dispatcher and posts one SettingBean carrying the given type
 * and status, with the flag true only when the handled result is 1.
 */
package com.zendemex.ws.ui.work

import com.zendemex.ws.bean.SettingBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SwitchChangeDataTask(
    private val model: ConsultWorkViewModel,
    private val params: Map<String, Any>?,
    private val type: Int, private val status: Int
) {
    suspend fun execute(coroutineScope: CoroutineScope) {
        val response =
            withContext(Dispatchers.IO) { switchRecieveOrder("", null, params) }
        if (model.handleResponse(response).result == 1) {
            model.settingLiveData().postValue(SettingBean(type, true, status))
        } else {
            model.settingLiveData().postValue(SettingBean(type, false, status))
        }
    }

}
