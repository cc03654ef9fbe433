/*
 * Reports a new rating as a Float through its single callback.
 */
package app.image

interface OnRatingChangedListener {
    fun onRatingChanged(rating: Float)
}
