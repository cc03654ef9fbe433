// Stand-in for the pager2banner library, which no registry serves: a looping, auto-turning ViewPager2 with an optional IndicatorView.
package com.to.aboomy.pager2banner

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    private val viewPager = ViewPager2(context)
    private val transformers = CompositePageTransformer()
    private var indicator: IndicatorView? = null
    private var outerListener: ViewPager2.OnPageChangeCallback? = null
    private var needPage = 1
    private var inner: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    private val loop = LoopAdapter()
    private var animator: ValueAnimator? = null

    var isAutoPlay = true
        @JvmName("autoPlay") set(value) { field = value; restart() }
    var autoTurningTime = 3000L
        @JvmName("autoTurningTime") set(value) { field = value; restart() }
    var pagerScrollDuration = 600L
        @JvmName("pagerScrollDuration") set
    var orientation: Int
        get() = viewPager.orientation
        @JvmName("orientation") set(value) { viewPager.orientation = value }
    var adapter: RecyclerView.Adapter<*>?
        get() = inner
        @JvmName("adapter") set(value) { setAdapter(value) }

    private val turning = object : Runnable {
        override fun run() {
            if (isAutoPlay && realCount() > 1) {
                slideTo(viewPager.currentItem + 1)
                postDelayed(this, autoTurningTime)
            }
        }
    }

    init {
        viewPager.setPageTransformer(transformers)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val real = realPosition(position)
                indicator?.onPageScrolled(real, positionOffset, positionOffsetPixels)
                outerListener?.onPageScrolled(real, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                val real = realPosition(position)
                indicator?.onPageSelected(real)
                outerListener?.onPageSelected(real)
            }

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager2.SCROLL_STATE_IDLE && loops()) {
                    val n = realCount()
                    val cur = viewPager.currentItem
                    if (cur < needPage) viewPager.setCurrentItem(cur + n, false)
                    else if (cur >= needPage + n) viewPager.setCurrentItem(cur - n, false)
                }
                indicator?.onPageScrollStateChanged(state)
                outerListener?.onPageScrollStateChanged(state)
            }
        })
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Takes only this IndicatorView, where the library accepts any view that implements its
     * Indicator interface.
     */
    fun setIndicator(indicator: IndicatorView): Banner {
        this.indicator?.let { if (it.parent === this) removeView(it) }
        this.indicator = indicator
        if (indicator.parent == null) addView(indicator, indicator.params ?: LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        indicator.initIndicatorCount(realCount(), realPosition(viewPager.currentItem))
        return this
    }

    fun setOrientation(orientation: Int): Banner = apply { this.orientation = orientation }
    fun setAutoPlay(autoPlay: Boolean): Banner = apply { isAutoPlay = autoPlay }
    fun setAutoTurningTime(time: Long): Banner = apply { autoTurningTime = time }
    fun setPagerScrollDuration(duration: Long): Banner = apply { pagerScrollDuration = duration }
    fun setOuterPageChangeListener(listener: ViewPager2.OnPageChangeCallback?): Banner = apply { outerListener = listener }
    fun setPageTransformer(transformer: ViewPager2.PageTransformer): Banner = apply { transformers.addTransformer(transformer) }

    fun setNeedPage(needPage: Int): Banner = apply {
        this.needPage = needPage.coerceAtLeast(0)
        loop.notifyDataSetChanged()
        resetPosition()
    }

    fun setPageMargin(multiWidth: Int, pageMargin: Int): Banner = apply {
        val rv = viewPager.getChildAt(0) as RecyclerView
        if (orientation == ViewPager2.ORIENTATION_HORIZONTAL) rv.setPadding(multiWidth + pageMargin, 0, multiWidth + pageMargin, 0)
        else rv.setPadding(0, multiWidth + pageMargin, 0, multiWidth + pageMargin)
        rv.clipToPadding = false
        transformers.addTransformer(MarginPageTransformer(pageMargin))
    }

    @Suppress("UNCHECKED_CAST")
    fun setAdapter(adapter: RecyclerView.Adapter<*>?): Banner {
        inner?.unregisterAdapterDataObserver(loop.observer)
        inner = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?
        adapter?.registerAdapterDataObserver(loop.observer)
        viewPager.adapter = if (adapter == null) null else loop
        loop.notifyDataSetChanged()
        resetPosition()
        return this
    }

    private fun realCount() = inner?.itemCount ?: 0
    private fun loops() = needPage > 0 && realCount() > 1
    private fun realPosition(position: Int): Int {
        val n = realCount()
        if (n == 0) return 0
        return if (loops()) ((position - needPage) % n + n) % n else position
    }

    private fun resetPosition() {
        viewPager.setCurrentItem(if (loops()) needPage else 0, false)
        indicator?.initIndicatorCount(realCount(), 0)
        restart()
    }

    private fun slideTo(item: Int) {
        animator?.cancel()
        val distance = if (orientation == ViewPager2.ORIENTATION_HORIZONTAL) viewPager.width else viewPager.height
        if (distance <= 0 || !viewPager.beginFakeDrag()) {
            viewPager.setCurrentItem(item, true)
            return
        }
        var done = 0f
        animator = ValueAnimator.ofFloat(0f, distance.toFloat() * (item - viewPager.currentItem)).apply {
            duration = pagerScrollDuration
            addUpdateListener {
                val v = it.animatedValue as Float
                if (viewPager.isFakeDragging) viewPager.fakeDragBy(-(v - done))
                done = v
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (viewPager.isFakeDragging) viewPager.endFakeDrag()
                }
            })
            start()
        }
    }

    private fun restart() {
        removeCallbacks(turning)
        if (isAutoPlay && isAttachedToWindow) postDelayed(turning, autoTurningTime)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restart()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turning)
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> removeCallbacks(turning)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> restart()
        }
        return super.dispatchTouchEvent(ev)
    }

    private inner class LoopAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
                resetPosition()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onChanged()
        }

        override fun getItemCount() = if (loops()) realCount() + 2 * needPage else realCount()
        override fun getItemViewType(position: Int) = inner!!.getItemViewType(realPosition(position))
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = inner!!.onCreateViewHolder(parent, viewType)
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            inner!!.onBindViewHolder(holder, realPosition(position))
    }
}
