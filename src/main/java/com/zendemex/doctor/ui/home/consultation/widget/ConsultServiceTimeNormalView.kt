/*
 * Shows one bookable time slot as a "start-end" label and switches it between selected and
 * unselected styles. setData fills the text, setAction wires the click, and darkItem and lightItem
 * change the style. The select flag records the state that darkItem last toggled. Child views are
 * found through a per-instance id cache, which clearCache empties. setData and setAction return
 * the view itself so calls can be chained.
 */
package com.zendemex.doctor.ui.home.consultation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.card.factory.TimeUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CalendarItemBean

/**
 * @des 可预约时间
 */
class ConsultServiceTimeNormalView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : FrameLayout(context, attrs, defStyleAttr) {

    private var select = false
    private var viewCache: HashMap<Int?, View?>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_consult_chose_time_normal, this)
    }

    /**
     * Each bound is formatted only when it is non-null. With only startTime the label is the start
     * time alone. With only endTime it begins with "-". With neither bound it is an empty string.
     */
    fun setData(data: CalendarItemBean): ConsultServiceTimeNormalView {
        val builder = StringBuilder()

        data.startTime?.let {
            builder.append(TimeUtil.formatTime(it.toLong(), 8))
        }

        data.endTime?.let {
            builder.append("-")
            builder.append(TimeUtil.formatTime(it.toLong(), 8))
        }

        findChildView<AppCompatTextView?>(R.id.tv_normal_time)!!.text = builder.toString()

        return this
    }

    /**
     * 恢复原始样式
     */
    fun lightItem() {
        select = false
        findChildView<AppCompatTextView?>(R.id.tv_normal_time)!!.background = ResourcesCompat.getDrawable(resources, R.drawable.shape_bg_white_4, null)
        findChildView<AppCompatTextView?>(R.id.tv_normal_time)!!.setTextColor(ResourcesCompat.getColor(resources, R.color.color_666666, null))
    }

    fun isSelect(): Boolean {
        return select
    }

    /**
     * Only changes the flag and does not restyle the label. A later darkItem call flips from this
     * value, so setSelect(true) followed by darkItem() shows the unselected style.
     */
    fun setSelect(select: Boolean) {
        this.select = select
    }

    /**
     * 切换选中状态并设置item样式
     */
    fun darkItem() {
        // Flipping before styling means each call alternates the look. Repeated clicks on one item
        // therefore select it and then deselect it.
        select = !select
        if (select) {
            findChildView<AppCompatTextView?>(R.id.tv_normal_time)!!.background = ResourcesCompat.getDrawable(resources, R.drawable.shape_bg_date_item_select, null)
            findChildView<AppCompatTextView?>(R.id.tv_normal_time)!!.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
        } else {
            findChildView<AppCompatTextView?>(R.id.tv_normal_time)!!.background = ResourcesCompat.getDrawable(resources, R.drawable.shape_bg_white_4, null)
            findChildView<AppCompatTextView?>(R.id.tv_normal_time)!!.setTextColor(ResourcesCompat.getColor(resources, R.color.color_666666, null))
        }
    }

    /**
     * 用户点击item后的处理情况
     */
    fun setAction(action: () -> Unit): ConsultServiceTimeNormalView {
        findChildView<AppCompatTextView?>(R.id.tv_normal_time)!!.setOnClickListener {
            action()
        }
        return this
    }

    /**
     * 根据ResId获取对应View
     */
    private fun <T : View?> findChildView(@androidx.annotation.IdRes idRes: Int): T? {
        // The map is created on first use. A null result from findViewById is stored but not
        // trusted, so the lookup runs again the next time that id is requested.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![idRes]
        if (view == null) {
            view = findViewById(idRes)
            viewCache!![idRes] = view
        }
        return view as T
    }

    /**
     * 清除缓存
     */
    fun clearCache() {
        viewCache?.clear()
    }
}
