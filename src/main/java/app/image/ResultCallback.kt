/*
 * Single callback that reports a result type with an optional message, thumbnail and origin path.
 */
package app.image

interface ResultCallback {
    fun onResult(type: String, message: String?, thumbnail: String?, originPath: String?)
}
