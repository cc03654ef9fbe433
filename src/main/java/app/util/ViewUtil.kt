/*
 * Searches a view tree breadth-first for the first view of a given class.
 */
package app.util

import android.view.View
import android.view.ViewGroup
import java.util.ArrayDeque

object ViewUtil {
    /**
     * 在 ViewGroup 中查找具有指定类型的 child view，找不到返回空，只查找第一个。
     */
    fun <T> findChildView(root: ViewGroup?, cls: Class<T>): T? {
        root ?: return null
        val queue = ArrayDeque<View>()
        // The root itself is checked first, so a root of the requested class is returned.
        queue.add(root) // 从根节点开始遍历
        while (queue.isNotEmpty()) {
            val view = queue.removeFirst()
            if (cls.isInstance(view)) { // 使用 cls 判断类型
                @Suppress("UNCHECKED_CAST")
                return cls.cast(view) // 使用 cls 转型
            }
            if (view is ViewGroup) {
                // Children are enqueued in index order, so shallower matches win over deeper ones
                // and earlier siblings over later ones.
                for (i in 0 until view.childCount) {
                    queue.add(view.getChildAt(i))
                }
            }
        }
        return null // 没有找到指定类型的子 view
    }
}
