package lib.shared.app.auth.onekey

import app.util.AppContext
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/**
 * Holds the carrier one-tap login SDK, started once with the application context. Whether the
 * phone has a number to hand over is told later by the SDK's token callback.
 */
class OneKeyLoginHelper private constructor() {

    private var authHelper: PhoneNumberAuthHelper? = null

    /** The SDK could be started (there is an application to start it with). */
    fun isAvailable(): Boolean = getAuthHelper() != null

    fun getAuthHelper(): PhoneNumberAuthHelper? {
        if (authHelper == null) {
            val context = AppContext.getContext() ?: return null
            authHelper = PhoneNumberAuthHelper.getInstance(context, null)
        }
        return authHelper
    }

    companion object {
        private val holder by lazy { OneKeyLoginHelper() }

        @JvmStatic
        fun getInstance(): OneKeyLoginHelper = holder
    }
}
