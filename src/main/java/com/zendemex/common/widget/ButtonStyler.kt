package com.zendemex.common.widget

import android.graphics.Typeface
import androidx.core.content.ContextCompat
import com.zendemex.base.bean.CommonCardBean.ButtonVo
import com.zendemex.base.view.Button
import com.zendemex.doctor.R

/** Styles an order's action button from its ButtonVo: its title, the outlined look, and the font weight given (400 normal, 600 and up bold). */
object ButtonStyler {
    fun applyStyle(button: Button, vo: ButtonVo, fontWeight: Float) {
        button.text = vo.title
        button.textSize = 14f
        button.typeface = if (fontWeight >= 600f) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        button.setTextColor(ContextCompat.getColor(button.context, com.zendemex.base.R.color.color_b582ff))
        button.background = ContextCompat.getDrawable(button.context, R.drawable.shape_b582ff_ffffff_r25)
    }
}
