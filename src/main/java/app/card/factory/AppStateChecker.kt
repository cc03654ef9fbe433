/*
 * Reports true only when an application context is available and NetworkType.getNetworkType
 * returns a value other than 0.
 */
package app.card.factory

import app.util.AppContext as AppContextHolder
import com.zendemex.base.net.NetworkType

object AppStateChecker {


    fun isAppRunning(): Boolean {
        var appContext = AppContextHolder.instance.getContext() ?: return false
        if (NetworkType.getNetworkType(appContext) != 0) {
            return true
        }
        return false
    }
}
