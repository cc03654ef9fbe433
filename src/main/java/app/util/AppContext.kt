package app.util

import android.app.Application
import android.content.Context
import com.zendemex.base.BaseApplication

/** The running application and its context, for code that has no context of its own. */
class AppContext private constructor() {
    companion object {
        val instance get() = this

        fun getApplication(): Application? = BaseApplication.instance

        fun getContext(): Context? = BaseApplication.instance?.applicationContext ?: BaseApplication.instance
    }
}
