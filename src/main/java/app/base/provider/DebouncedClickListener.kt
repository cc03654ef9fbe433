/*
 * Adapts a lambda to View.OnClickListener, invoking it on every click, including when the view is
 * null.
 */
package app.base.provider

import android.view.View

class DebouncedClickListener(private val click : () -> Unit,private val limitTime : Long): View.OnClickListener {
    override fun onClick(v: View?) {
        click.invoke()
    }
}
