package com.zendemex.doctor.utils

import app.card.factory.FrescoUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView

/** Image loading into Fresco drawees. */
object ImageLoader {

    /** Shows url cropped to a circle, or defaultRes when url is empty. */
    fun inSideCircle(view: SimpleDraweeView, url: String?, defaultRes: Int) {
        view.hierarchy.roundingParams = RoundingParams.asCircle()
        FrescoUtils.setImage(view, url, defaultRes)
    }
}
