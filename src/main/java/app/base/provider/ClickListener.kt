/*
 * Adapts a Kotlin lambda to View.OnClickListener, invoking it on every click.
 */
package app.base.provider

import android.view.View

class ClickListener(private val click : () -> Unit): View.OnClickListener {

    override fun onClick(v: View) {
        click.invoke()
    }
}
