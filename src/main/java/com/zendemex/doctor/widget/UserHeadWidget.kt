/*
 * Inflates the user head layout into this FrameLayout and offers setters for the avatar URL and
 * the status text. Both setters reach their child views through a lazily created id-to-view cache.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.IdRes
import com.zendemex.base.view.FrescoDraweeView
import com.zendemex.doctor.R

class UserHeadWidget(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var viewCache: HashMap<Int?, View?>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_user_head_wifi_layout, this)
    }

    //用户头像
    fun setImageUrl(url: String) {
        (getCachedView(R.id.frescoDraw) as FrescoDraweeView)
                .setImageUrl(url)
    }

    fun setText(str: String) {
        val txStatus = getCachedView(R.id.tv_status1) as TextView
        txStatus.text = str
    }

    /**
     * The map is created on first use. A found view is cached so later calls skip findViewById,
     * while a null result is looked up again on each call. Callers cast the result, so an id
     * missing from the layout fails at the cast.
     */
    open fun getCachedView(@IdRes resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int?, View?>()
        }
        var view: View? = viewCache!!.get(resId)
        if (view == null) {
            view = findViewById(resId)
            viewCache!!.put(resId, view)
        }
        return view
    }
}
