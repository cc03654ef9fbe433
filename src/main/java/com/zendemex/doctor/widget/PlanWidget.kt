/*
 * Draws a four-step plan indicator from a single inflated layout and highlights one step on
 * request. setSelectPostion marks step 0 to 3 by turning its text black, showing its image and
 * swapping its dot background. It never clears a step highlighted by an earlier call.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zendemex.doctor.R

class PlanWidget(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * With no parent given, the root's own layout attributes are dropped, and addView gives it
     * this FrameLayout's default parameters.
     */
    var roview = LayoutInflater.from(context).inflate(R.layout.widget_plan_layout, null)
    init {
        this.addView(roview)
    }

    /**
     * Scales both sizes by about 1.5 using integer arithmetic, so a height of 101 becomes 202 - 50
     * = 152. Negative constants change too; for example, -1 becomes -2.
     */
    private fun setLayoutParams(view: View) {
        val lp = view.layoutParams
        var height = lp.height
        lp.height = height * 2 - height / 2
        var width = lp.width
        lp.width = width * 2 - width / 2
        view.layoutParams = lp
    }

    fun setSelectPostion(selectPostion:Int){
        // Any value outside 0 to 3 leaves the view unchanged.
        if(selectPostion == 0){
            findViewById<TextView>(R.id.txt_1).setTextColor(Color.BLACK)
            findViewById<ImageView>(R.id.iv_1).visibility = View.VISIBLE
            findViewById<View>(R.id.pront_1).background= resources.getDrawable(R.drawable.shape_fff_oval)
        }else if(selectPostion == 1){
            findViewById<TextView>(R.id.txt_2).setTextColor(Color.BLACK)
            findViewById<ImageView>(R.id.iv_2).visibility = View.VISIBLE
            findViewById<View>(R.id.pront_2).background= resources.getDrawable(R.drawable.shape_fff_oval)
        }else if(selectPostion ==2){
            findViewById<TextView>(R.id.txt_3).setTextColor(Color.BLACK)
            findViewById<ImageView>(R.id.iv_3).visibility = View.VISIBLE
            findViewById<View>(R.id.pront_3).background= resources.getDrawable(R.drawable.shape_fff_oval)
        }else if(selectPostion ==3){
            findViewById<TextView>(R.id.txt_4).setTextColor(Color.BLACK)
            findViewById<ImageView>(R.id.iv_4).visibility = View.VISIBLE
            findViewById<View>(R.id.pront_4).background= resources.getDrawable(R.drawable.shape_fff_oval)
        }
    }

}
