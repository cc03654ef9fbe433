/*
 * Fetches order data on the IO dispatcher, unwraps it with handleResponse, and posts an
 * OrderIdBean tagged with the caller's type to orderIdBean2, on success or failure.
 */
package com.zendemex.ws.ui.doctor.vm

import com.zendemex.ws.bean.OrderIdBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun InquiryViewModel.findOrderId2Request(targetId: String, type: String) {

    val response = withContext(Dispatchers.IO) {
        apiCall("", null)
    }
    val data = handleResponse(response)
    if (data.data != null && data.result == 1) {
        val item: OrderIdBean = data.data
        // Rebuilds the bean from the response's fields, but the seventh argument is the caller's
        // type.
        orderIdBean2.postValue(
            OrderIdBean(
                item.getOrderId(),
                item.getStartTime(),
                item.getServiceType(),
                item.getInRoomSchemeP(),
                item.getOrderStatus(),
                item.getPatientId(),
                type,
                item.getInterrogationStatus(),
                item.getHasAllFirstClinicalData()
            )
        )
    } else {
        // Any other outcome posts zero ids, a null scheme and a false flag.
        orderIdBean2.postValue(OrderIdBean(0, 0, 0, null,0,0,type,0,false))
    }
}
