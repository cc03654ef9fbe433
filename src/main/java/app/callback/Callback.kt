/*
 * Two-method callback: one call per text message and one for completion.
 */
package app.callback

interface Callback {

    fun onMessage(msg: String)

    fun onDone()
}
