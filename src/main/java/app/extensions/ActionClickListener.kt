/*
 * Runs the given lambda on each click of its view.
 */
package app.extensions

import android.view.View

class ActionClickListener(val click: () -> Unit, private val limitTime: Long) :
    View.OnClickListener {
    override fun onClick(v: View) {
        click()
    }
}
