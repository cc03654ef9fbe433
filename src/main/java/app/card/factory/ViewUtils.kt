/*
 * Kotlin extension helpers for Android views: price text formatted through DecimalFormatUtil,
 * one-call RecyclerView setups, dp/sp conversion, blank checks on strings and input fields,
 * visibility switching, soft-keyboard open/close detection and banner setup. The functions share
 * no state and act only on the receiver and their arguments. Every price setter goes through
 * toStringPrice, so its formatting decides all of them. The keyboard observer keeps its last
 * measured height inside the listener it registers, and that height persists between layout
 * passes.
 */
package app.card.factory

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.dubmic.basic.utils.UIUtils
import com.dubmic.basic.view.UIToast
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.to.aboomy.pager2banner.Banner
import com.to.aboomy.pager2banner.IndicatorView
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.BannerAdapter
import com.zendemex.doctor.widget.GridSpacesDecoration
import com.zendemex.doctor.widget.HorizontalDecoration
import com.zendemex.doctor.widget.VerticalDecoration

import app.consult.prefs.AuthChecker
import app.consult.prefs.DecimalFormatUtil
import com.zendemex.base.util.StringUtil

/**
 * 显示价格文本
 */
fun TextView.toPrice(originPrice: Double, hasZero: Boolean = false) {
    // Delegates to toStringPrice; hasZero is passed unchanged to DecimalFormatUtil.getDoubleData,
    // which decides the formatting.
    this.text = toStringPrice(originPrice,hasZero)
}

/**
 * Same shape as toStringPrice but calls DecimalFormatUtil.getSingleData, forwarding hasZero as is.
 */
fun toSingleNumber(originPrice: Double, hasZero: Boolean = false) = DecimalFormatUtil.getSingleData(originPrice,hasZero)

fun toStringPrice(originPrice: Double, hasZero: Boolean = false) = DecimalFormatUtil.getDoubleData(originPrice,hasZero)

/**
 * 显示价格，前缀“¥ ”
 */
fun TextView.toPrice1(originPrice: Double, hasZero: Boolean = false) {
    this.text = "¥ ${toStringPrice(originPrice,hasZero)}"
}

/**
 * 显示价格，前缀“¥”
 */
fun TextView.toPrice2(originPrice: Double, hasZero: Boolean = false) {
    this.text = "¥${toStringPrice(originPrice,hasZero)}"
}

/**
 * Vertical list setup: optional spacing decoration, vertical LinearLayoutManager, then the
 * adapter.
 */
fun RecyclerView.init(
    activity: Activity,
    mAdapter: RecyclerView.Adapter<BaseRecycleViewHolder>,
    size: Int = 0,
    isScroll: Boolean = true,
    lastMarginVisibility:Boolean=true
) {
    // size is in dp and is converted to px here; 0 means no decoration at all. Each call adds one
    // more decoration, so calling this twice on the same view stacks the spacing.
    if (size != 0) {
        this.addItemDecoration(VerticalDecoration(UIUtils.dp2px(context, size),lastMarginVisibility))
    }
    this.layoutManager = LinearLayoutManager(activity)
    // Passing false for isScroll stops the list from taking part in a parent's nested scrolling.
    this.isNestedScrollingEnabled = isScroll
    this.adapter = mAdapter
}


/**
 * Same steps as the vertical init, but it takes a plain ViewHolder adapter and uses
 * VerticalDecoration without the lastMarginVisibility flag.
 */
fun RecyclerView.initPsycList(
    activity: Activity,
    mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    size: Int = 0,
    isScroll: Boolean = true
) {
    if (size != 0) {
        this.addItemDecoration(VerticalDecoration(UIUtils.dp2px(context, size)))
    }
    this.layoutManager = LinearLayoutManager(activity)
    this.isNestedScrollingEnabled = isScroll
    this.adapter = mAdapter
}


/**
 * Vertical list with no decoration, and nested scrolling always turned off.
 */
fun RecyclerView.init2(activity: Activity, mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
    this.layoutManager = LinearLayoutManager(activity)
    this.adapter = mAdapter
    this.isNestedScrollingEnabled = false
}


/**
 * Horizontal variant: HorizontalDecoration plus a horizontal, non-reversed LinearLayoutManager.
 */
fun RecyclerView.init3(
    activity: Activity,
    mAdapter: RecyclerView.Adapter<BaseRecycleViewHolder>,
    size: Int = 0,
    isScroll: Boolean = true,
    lastMarginVisibility:Boolean=true
) {
    if (size != 0) {
        this.addItemDecoration(HorizontalDecoration(UIUtils.dp2px(context, size),lastMarginVisibility))
    }
    this.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
    this.isNestedScrollingEnabled = isScroll
    this.adapter = mAdapter
}


/**
 * Grid overload, told apart from the first init by the leading Int count.
 */
fun RecyclerView.init(
    count: Int,
    activity: Activity,
    mAdapter: RecyclerView.Adapter<BaseRecycleViewHolder>,
    rowSpacing: Int = 0,
    columnSpacing: Int = 0
) {
    // The decoration is added even when both spacings are 0. count feeds both the decoration and
    // GridLayoutManager, so both work from the same span count.
    this.addItemDecoration(GridSpacesDecoration(count, UIUtils.dp2px(activity, rowSpacing), UIUtils.dp2px(activity, columnSpacing)))
    this.layoutManager = GridLayoutManager(activity, count)
    this.adapter = mAdapter
}


/**
 * Uses the system display metrics, not a given context's, so the device font scale applies: with
 * density 2 and font scale 1, 10f.sp is 20f.
 */
val Float.sp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this,
        Resources.getSystem().displayMetrics
    )
/**
 * With a density of 3, 10f.dp gives 30f px.
 */
val Float.dp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        Resources.getSystem().displayMetrics
    )


/**
 * Runs action only for non-blank text and reports whether it ran; "  " returns false without
 * calling action.
 */
fun String.isnotEmpty(action:()->Unit):Boolean{
    if (isNotBlank()){
        action()
        return true
    }
    return false
}

/**
 * 校验输入框是否为空，为空时提示
 */
fun EditText.checkBlank(context: Context,message:String): String? {
    // Whitespace-only input counts as blank: a toast is shown and null is returned for the caller
    // to stop on. Otherwise the raw, untrimmed text comes back.
    return if (text.toString().isBlank()) {
        UIToast.show(context,message)
        null
    } else {
        text.toString()
    }
}

/**
 * 判空，空则0
 */
fun EditText.checkZeroBlank(): String {
    // Whitespace-only input also gives "0"; other text is returned untrimmed, so " 5 " stays " 5
    // ".
    return if (text.toString().isBlank()) {
        "0"
    } else {
        text.toString()
    }
}


fun TextView.setTextStyle(context: Context, isNewTextType:Boolean=true){
    // Applies the price font through AuthChecker.setPriceFont.
    AuthChecker.setPriceFont(context,this)
}

fun View.setVisibility(content: String?, isTitle: Boolean = false, isInVisibility: Boolean = false) {
    if (content == null||content.isBlank()) {
        // INVISIBLE keeps the view's space in the layout, while GONE gives it up.
        if (isInVisibility) this.visibility = View.INVISIBLE else this.visibility = View.GONE
    }
    else {
        this.visibility = View.VISIBLE
        // With isTitle set, content only decides visibility and the existing text is kept. Views
        // that are not TextViews only get their visibility changed.
        if (this is TextView && !isTitle) this.text = content
    }
}

fun View.setVisibility(list: List<Any>?, isInVisibility: Boolean = false) {
    // StringUtil.hasItems decides visibility, with the same INVISIBLE or GONE choice as above.
    if (StringUtil.hasItems(list)) {
        this.visibility = View.VISIBLE
    } else {
        if (isInVisibility) {
            this.visibility = View.INVISIBLE
        } else {
            this.visibility = View.GONE
        }
    }

}

fun FragmentActivity.observeKeyboardChange(onChange: (Boolean) -> Unit) {
    val rootView = window.decorView
    rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        // Last accepted visible height; 0 means nothing has been measured yet, so the first pass
        // only records a baseline.
        var visibleHeight = 0

        override fun onGlobalLayout() {
            // Height of the window's visible frame, which shrinks while the soft keyboard covers
            // it.
            val currentVisibleHeight = Rect().apply { rootView.getWindowVisibleDisplayFrame(this) }.height()

            // 当前层是否第一次计算
            if (visibleHeight == 0) {
                visibleHeight = currentVisibleHeight
                return
            }

            // 高度没有变化，说明键盘状态没有变化
            if (visibleHeight == currentVisibleHeight) {
                return
            }

            // 键盘打开，高度缩小了，一般键盘的出现至少缩小200
            if (visibleHeight - currentVisibleHeight > 200) {
                visibleHeight = currentVisibleHeight
                onChange.invoke(true)
            } else if (currentVisibleHeight - visibleHeight > 200) { // 放大了，并且高度差有键盘大小
                // 键盘关闭，高度增加了
                visibleHeight = currentVisibleHeight
                onChange.invoke(false)
            }
        }
    })
}

/**
 * 配置轮播器
 */
fun Banner.init(
    context: Context,
    bannerAdapter: BannerAdapter?,
    hasBottomBg: Boolean,
    marginPointBottom: Float = 20f,
    height: Int = -1
) {
    // Bottom-centred placement for the indicator; only the hasBottomBg branch applies it.
    val params = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
    )
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
    params.bottomMargin = SmartUtil.dp2px(marginPointBottom)
    // Both branches build the same indicator styling and differ only in whether params is set.
    val indicatorView = if (hasBottomBg) {
        IndicatorView(context)
            .setIndicatorRatio(1f)
            .setIndicatorRadius(2f)// 大小
            .setIndicatorSelectedRatio(1f)// 选中比例
            .setIndicatorSelectedRadius(3f)// 选中大小
            .setIndicatorStyle(0)//导航器类型
            .setIndicatorColor(Color.GRAY)// 正常状态下的导航器颜色
            .setIndicatorSelectorColor(Color.WHITE)//选中状态下的导航器颜色
            .setIndicatorSpacing(4f)
            .setParams(params)
    } else {
        IndicatorView(context)
            .setIndicatorRatio(1f)
            .setIndicatorRadius(2f)// 大小
            .setIndicatorSelectedRatio(1f)// 选中比例
            .setIndicatorSelectedRadius(3f)// 选中大小
            .setIndicatorStyle(0)//导航器类型
            .setIndicatorColor(Color.GRAY)// 正常状态下的导航器颜色
            .setIndicatorSelectorColor(Color.WHITE)//选中状态下的导航器颜色
            .setIndicatorSpacing(4f)

    }

    // Padding and the rounded background apply to the indicator in both cases.
    indicatorView.setPadding(
        SmartUtil.dp2px(4f),
        SmartUtil.dp2px(2f),
        SmartUtil.dp2px(4f),
        SmartUtil.dp2px(2f)
    )
    indicatorView.background = ContextCompat.getDrawable(context, R.drawable.shape_black20_6)

    setIndicator(indicatorView)
    orientation = ViewPager2.ORIENTATION_HORIZONTAL
    isAutoPlay = true
    autoTurningTime = 3000L// 自动播放间隔时间
    pagerScrollDuration = 800L//播放动画持续时间
    this.adapter = bannerAdapter
    // height is in dp; the default -1 leaves the banner's layout params untouched.
    if (height != -1) {
        var params = this.layoutParams
        // With no layout params yet, new ones are created with full width; otherwise only the
        // height changes and the width is kept.
        if (params == null) {
            params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                SmartUtil.dp2px(height.toFloat())
            )
        } else {
            params.height = SmartUtil.dp2px(height.toFloat())
        }
        // Reassigning layoutParams makes the view request a new layout, which mutating height
        // alone does not do.
        layoutParams = params
    }
}
