package com.zendemex.ws.ui.wallet

/**
 * 微信账号绑定
 */
suspend fun WalletViewModel.setWXBind(params: Map<*, *>) {
    val red = apiCall("", null, null)

    // The loading flag is cleared before the bind outcome is posted, so observers see loading end
    // whether binding succeeded or failed.
    val result = parseResponse(red)
    loadState.postValue(false)

    if (result.result == 1) {
        wxBindSuccess.postValue(true)
    } else {
        wxBindSuccess.postValue(false)
    }

}
