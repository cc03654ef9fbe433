/*
 * Requests service items for one status through apiCall's error and login handling.
 */
package com.zendemex.ws.ui.service

import com.zendemex.doctor.api.Api

suspend fun getMyServiceItemsRequest(
    status: String,
    urlPath: String,
    params: Map<*, *>?
) = apiCall(urlPath, params) {
    Api.service().getMyServiceItem(status)
}
