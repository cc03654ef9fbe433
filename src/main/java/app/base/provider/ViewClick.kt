/*
 * Helpers that look up a view through an ActivityProvider and attach a lambda as its click
 * handler. onClickWithLimit wraps the handler in a DebouncedClickListener inside a ClickProxy,
 * passing both the limit (default 500). onClick attaches it directly.
 */
package app.base.provider

import android.view.View
import androidx.annotation.IdRes
import app.card.factory.ClickProxy

fun <T : View> ActivityProvider.find(@IdRes id: Int) = findViewById<T>(id)

/**
 * Each lambda is marked crossinline because it is called from inside a listener object rather than
 * in the inlined body, so a non-local return from it is not allowed.
 */
inline fun onClickWithLimit(id: Int, provider: ActivityProvider, limitTime: Long = 500, crossinline click: () -> Unit) {
    provider.findViewById<View>(id)
        .setOnClickListener(ClickProxy(DebouncedClickListener({ click.invoke() }, limitTime), limitTime))
}
inline fun onClick(id: Int, provider: ActivityProvider, crossinline click: () -> Unit) {
    provider.findViewById<View>(id)
        .setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                click.invoke()
            }
        });
}
