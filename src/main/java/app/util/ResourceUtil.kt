/*
 * Looks up colors, drawables and strings through the application's resources, with no theme;
 * without an application, a color gives 0, a drawable null and a string the default.
 */
package app.util

import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat

/**
 * 资源工具类，提供一些常用的资源相关操作。
 */
object ResourceUtil {
    /**
     * 获取指定资源ID对应的颜色值。
     */
    fun getColor(id: Int): Int {
        return AppContext.instance.getApplication()?.let {
            // The inner return exits getColor directly, so the elvis fallback applies only when
            // the application is null.
            return ResourcesCompat.getColor(it.resources, id, null)
        } ?: 0
    }

    /**
     * 获取指定资源ID对应的Drawable对象。
     */
    fun getDrawable(id: Int): Drawable? {
        return AppContext.instance.getApplication()?.let {
            return ResourcesCompat.getDrawable(it.resources, id, null)
        }
    }

    /**
     * 获取指定资源ID对应的字符串。
     */
    fun getString(id: Int, default: String = ""): String {
        return AppContext.instance.getApplication()?.let {
            return it.getString(id)
        } ?: default
    }
}
