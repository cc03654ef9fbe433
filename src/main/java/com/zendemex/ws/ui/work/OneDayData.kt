/*
 * Loads one day's order data on the IO dispatcher and clears the loading and refreshing flags.
 * orderData receives null unless the result is 1 and data is present.
 */
package com.zendemex.ws.ui.work

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ConsultWorkViewModel.oneDayData(timeStamp: String) {
    val bean = handleResponse(withContext(Dispatchers.IO) {
        oneDayDataApiCall(
            "",
            timeStamp = timeStamp,
            params = null,
            scope = this
        )
    })
    loading().postValue(false)
    refreshing().postValue(false)
    if (bean.result == 1 && bean.data != null)
        orderData().postValue(bean.data)
    else orderData().postValue(null)
}
