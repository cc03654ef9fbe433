/*
 * One callback, dismiss, taking nothing and returning nothing.
 */
package app.image

interface DismissListener {
    fun dismiss()
}
