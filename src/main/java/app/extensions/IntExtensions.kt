/*
 * Null and non-null callbacks for Int?, plus helpers that treat the Int as a view id and attach a
 * click listener to that view in the activity.
 */
package app.extensions

import android.app.Activity
import android.view.View

import app.card.factory.ClickProxy

fun Int?.ifNull(block: () -> Unit): Int? {
    if (this == null) block()
    return this
}

fun Int?.ifNotNull(block: (Int) -> Unit): Int? {
    if (this != null) block(this)
    return this
}

inline fun Int.onClick2(provider: Activity, noinline click: () -> Unit) {
    provider.findViewById<View>(this).setOnClickListener { click() }
}

inline fun Int.onClickWithLimit(
    provider: Activity,
    limitTime: Long = 500,
    noinline click: () -> Unit
) {
    // Clicks go through ClickProxy with limitTime, which defaults to 500.
    provider.findViewById<View>(this)
        .setOnClickListener(
            ClickProxy(
                ActionClickListener(click, limitTime),
                limitTime
            )
        )
}
