/*
 * Single-method callback that delivers one true or false result to its caller.
 */
package player.callback

interface BooleanCallback {
    fun onResult(result: Boolean)
}
