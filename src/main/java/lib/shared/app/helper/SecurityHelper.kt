package lib.shared.app.helper

import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.dao.CurrentData
import org.greenrobot.eventbus.EventBus

/**
 * Session check run as the main screen opens after a login: a session without a logged-in
 * member is cleared and reported like an expired login (SystemEvent(1)); else onPassed runs.
 */
class SecurityHelper private constructor() {

    fun start(onPassed: (() -> Unit)?) {
        if (!CurrentData.getInstance().isLogin()) {
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            return
        }
        onPassed?.invoke()
    }

    companion object {
        private val holder by lazy { SecurityHelper() }

        @JvmStatic
        fun getInstance(): SecurityHelper = holder
    }
}
