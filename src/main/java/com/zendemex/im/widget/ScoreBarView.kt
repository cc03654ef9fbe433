/*
 * A horizontal drag track: a FrameLayout whose child face image, looked up after inflation, can be
 * dragged sideways with ViewDragHelper. Touch events go to the helper through interception and
 * onTouchEvent. The helper clamps each move to the padded width and keeps the vertical position
 * fixed. Every resulting position change passes the face's new left offset to the callback set by
 * setAction.
 */
package com.zendemex.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.customview.widget.ViewDragHelper

import com.zendemex.doctor.R

class ScoreBarView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(
        context, attributeSet,
        defStyleAttr
    ) {

    private var dragHelper: ViewDragHelper
    /**
     * Assigned only in onFinishInflate, so the view must be inflated from a layout that contains
     * iv_face before any drag is tried.
     */
    private lateinit var faceView: AppCompatImageView
    /**
     * Null until setAction is called; it receives the clamped left in pixels, relative to this
     * view.
     */
    private var moveAction: ((Int) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        faceView = findViewById(R.id.iv_face)
    }

    init {
        // Sensitivity 1.0f is the helper's normal touch-slop scale.
        dragHelper = ViewDragHelper.create(this, 1.0f, object :
            ViewDragHelper.Callback() {
            override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
                // With width 300, padding 10 on each side and a 40-wide face, left stays within
                // 10..250, so a drag to 280 stops at 250.
                return left.coerceAtLeast(paddingLeft)
                    .coerceAtMost(width - paddingRight - child.width)
            }

            override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
                //保持静止
                return child.top
            }

            override fun onViewPositionChanged(
                changedView: View,
                left: Int,
                top: Int,
                dx: Int,
                dy: Int
            ) {
                super.onViewPositionChanged(changedView, left, top, dx, dy)
                moveAction?.invoke(left)
            }

            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                // Only the face view can be captured, so touches on any other child never start a
                // drag.
                return child == faceView
            }

        })
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // A null event skips the helper entirely.
        if (ev == null) return super.onInterceptTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Resetting the helper at the end of a gesture means the next press starts from a
                // clean state; returning false leaves the event to the children.
                dragHelper.cancel()
                return false
            }
        }

        return dragHelper.shouldInterceptTouchEvent(ev)
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            dragHelper.processTouchEvent(it)
        }
        // Returning true claims the whole gesture, so later MOVE events reach this view and keep
        // driving the helper.
        return true
    }

    fun setAction(action: (x: Int) -> Unit) {
        moveAction = action
    }

    private fun changeScoreLeft(left: Int ){

    }

}
