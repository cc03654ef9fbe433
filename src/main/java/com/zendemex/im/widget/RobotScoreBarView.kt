/*
 * Shows a score slider whose face icon and floating score label follow the thumb, and reports the
 * chosen score when the confirm text is tapped. onProgressChanged picks the face for the current
 * band and calls setScorePadding, which shifts the label and face by left padding derived from the
 * width of fl_score. That width is recorded on the first global layout where it is non-zero, so
 * before layout only the label text changes. setData resets and shows the view and installs the
 * callback, returning the view for chaining.
 */
package com.zendemex.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.util.DisplayUtil
import com.zendemex.doctor.R

class RobotScoreBarView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    //用来存储 fl_score 的宽度
    private var barParentWidth = 0

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_robot_score_item, this)
        view.findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(bar: SeekBar?, position: Int, fromUser: Boolean) {
                // Faces are banded: 0–3 use the plain face, 4–6 the middle face and 7–9 the right
                // face. Any other value forces progress to 10 and also uses the right face.
                when (position){
                    0 -> {
                        bar!!.progress = 0
                        findViewById<AppCompatImageView>(R.id.iv_face).setImageResource(R.drawable.app_icon_robot_face)
                    }
                    1 -> {
                        bar!!.progress = 1
                        findViewById<AppCompatImageView>(R.id.iv_face).setImageResource(R.drawable.app_icon_robot_face)
                    }
                    2 -> {
                        bar!!.progress = 2
                        findViewById<AppCompatImageView>(R.id.iv_face).setImageResource(R.drawable.app_icon_robot_face)
                    }
                    3 -> {
                        bar!!.progress = 3
                        findViewById<AppCompatImageView>(R.id.iv_face).setImageResource(R.drawable.app_icon_robot_face)
                    }
                    4 -> {
                        bar!!.progress = 4
                        findViewById<AppCompatImageView>(R.id.iv_face).setImageResource(R.drawable.app_icon_robot_face_middle)
                    }
                    5 -> {
                        bar!!.progress = 5
                        findViewById<AppCompatImageView>(R.id.iv_face).setImageResource(R.drawable.app_icon_robot_face_middle)
                    }
                    6 -> {
                        bar!!.progress = 6
                        findViewById<AppCompatImageView>(R.id.iv_face).setImageResource(R.drawable.app_icon_robot_face_middle)
                    }
                    7 -> {
                        bar!!.progress = 7
                        findViewById<AppCompatImageView>(R.id.iv_face).setImageResource(R.drawable.app_icon_robot_face_right)
                    }
                    8 -> {
                        bar!!.progress = 8
                        findViewById<AppCompatImageView>(R.id.iv_face).setImageResource(R.drawable.app_icon_robot_face_right)
                    }
                    9 -> {
                        bar!!.progress = 9
                        findViewById<AppCompatImageView>(R.id.iv_face).setImageResource(R.drawable.app_icon_robot_face_right)
                    }
                    else -> {
                        findViewById<SeekBar>(R.id.seekbar).progress = 10
                        findViewById<AppCompatImageView>(R.id.iv_face).setImageResource(R.drawable.app_icon_robot_face_right)
                    }
                }
                // Progress is read back from the SeekBar rather than taken from position, so the
                // value set in the else branch is what gets displayed and positioned.
                setScorePadding(findViewById<SeekBar>(R.id.seekbar).progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        findViewById<FrameLayout>(R.id.fl_score).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Only the first non-zero width is kept; later layout passes do not overwrite it.
                if (barParentWidth == 0) {
                    barParentWidth = findViewById<FrameLayout>(R.id.fl_score).width
                }
            }

        })
    }


    /**
     * Each step is a tenth of barParentWidth in integer division, multiplied by the score, minus a
     * dp offset. For example, a width of 500 px and a score of 5 give 50*5 = 250 px, minus 10 dp
     * for the label and 13 dp for the face. Score 10 subtracts larger offsets of 20 and 26 dp, and
     * score 0 clears both paddings.
     */
    private fun setScorePadding(left: Int) {
        findViewById<AppCompatTextView>(R.id.tv_score).text = left.toString()
        // While barParentWidth is still 0, the padding is left unchanged and only the text is
        // updated.
        if (barParentWidth > 0) {
            if (left == 0) {
                findViewById<FrameLayout>(R.id.fl_score).setPadding(0, 0, 0, 0)
                findViewById<FrameLayout>(R.id.fl_face).setPadding(0, 0, 0, 0)
            } else if (left == 10) {
                findViewById<FrameLayout>(R.id.fl_score).setPadding((barParentWidth / 10) * left - DisplayUtil.dpToPx(20F), 0, 0, 0)
                findViewById<FrameLayout>(R.id.fl_face).setPadding((barParentWidth / 10) * left - DisplayUtil.dpToPx(26F), 0, 0, 0)
            } else {
                findViewById<FrameLayout>(R.id.fl_score).setPadding(
                    (barParentWidth / 10) * left - DisplayUtil.dpToPx(
                        10F
                    ), 0, 0, 0
                )
                findViewById<FrameLayout>(R.id.fl_face).setPadding(
                    (barParentWidth / 10) * left - DisplayUtil.dpToPx(
                        13F
                    ), 0, 0, 0
                )
            }
        }
    }

    fun setData(btnTxt:String?,block: (customInfo:String) -> Unit):RobotScoreBarView{

        visibility = View.VISIBLE
        // Resetting to 0 runs onProgressChanged only when the old progress differed, which
        // restores the first face and the label position.
        findViewById<SeekBar>(R.id.seekbar).progress = 0
        // A null, empty or literal "null" button text keeps whatever text the layout already has.
        if (!(btnTxt.isNullOrEmpty() || btnTxt == "null")){
            findViewById<AppCompatTextView>(R.id.tv_select).text = btnTxt
        }
        // The view hides itself and then passes the label text with 分 appended, so a score of 7
        // gives "7分". Calling setData again replaces this listener.
        findViewById<AppCompatTextView>(R.id.tv_select).setOnClickListener {
            visibility = View.GONE
           block("${findViewById<AppCompatTextView>(R.id.tv_score).text}分")
        }
        return this
    }
}
