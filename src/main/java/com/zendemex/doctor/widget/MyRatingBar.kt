/*
 * Sets up a whole-star rating bar and adapts its change listener to OnRatingChangedListener.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRatingBar
import app.image.OnRatingChangedListener

/** Five whole stars, full by default; hands user changes to an OnRatingChangedListener. */
class MyRatingBar(context: Context, attrs: AttributeSet?) : AppCompatRatingBar(context, attrs) {

    /**
     * Runs after the superclass constructor has read the XML attributes, so these values override
     * them.
     */
    init {
        numStars = 5
        stepSize = 1f
        rating = 5f
    }

    fun setOnRatingChangedListener(listener: OnRatingChangedListener?) {
        // Changes made in code are not forwarded; passing null removes the listener.
        onRatingBarChangeListener = if (listener == null) null else OnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) listener.onRatingChanged(rating)
        }
    }
}
