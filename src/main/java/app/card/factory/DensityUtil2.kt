package app.card.factory

import app.util.AppContext as AppContextHolder
import android.content.Context

object DensityUtil2 {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    fun dp2px(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values to nearest, e.g. 10dp at density 1.5
        // gives 15 + 0.5 = 15.5, truncated to 15px.
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为 dp
     */
    fun px2dp(context: Context, px: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (px / scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px，应用未初始化时返回 0
     */
    fun dp2px(dp: Float): Int {
        return AppContextHolder.instance.getApplication()?.let {
            val scale = it.resources.displayMetrics.density
            (dp * scale + 0.5f).toInt()
        } ?: 0
    }

}
