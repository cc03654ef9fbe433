// Stand-in for the androidx core-ktx library, which no registry reached here serves: only the members this app calls.
@file:JvmName("ViewKt")

package androidx.core.view

import android.view.View

inline var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }
