/*
 * Requests the area list through apiCall's error and login handling.
 */
package com.zendemex.ws.ui.service

import com.zendemex.doctor.api.Api

suspend fun getProvinceInfoRequest(
    urlPath: String,
    params: Map<*, *>?
) = apiCall(urlPath, params) {
    Api.service().getAreaList()
}
