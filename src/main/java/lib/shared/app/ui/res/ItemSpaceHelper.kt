package lib.shared.app.ui.res

import app.util.AppContext
import app.util.DisplayUtil

/** dp/px conversions at the screen's density (0 without an application, as DisplayUtil). */
object ItemSpaceHelper {

    fun dpToPx(dp: Float): Int = DisplayUtil.dpToPx(dp)

    fun pxToDp(px: Int): Int {
        val density = AppContext.getApplication()?.resources?.displayMetrics?.density ?: return 0
        return (px / density + 0.5f).toInt()
    }
}
