/*
 * Loads order tabs through orderTabCall, clears loading, then posts the data to cardBean, or null
 * on failure.
 */
package com.zendemex.doctor.base.vm

import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonPageBean

//加载tab
suspend fun CardNoTopViewModel.loadOrderTab(
    map: HashMap<String, Any>
) {
    val result = orderTabCall<CommonPageBean<CommonCardBean<Any>>>(map)
    val bean = handleResponse(result)
    loading.postValue(false)
    // Only result 1 with non-null data counts as success.
    if (bean.result == 1 && bean.data != null) {
        cardBean.postValue(bean.data)
    } else {
        cardBean.postValue(null)
    }
}
