/*
 * Narrow contract for looking up strings by resource id and fetching Resources.
 */
package app.base.provider

import android.content.res.Resources
import androidx.annotation.StringRes

interface ResourceProvider {
    fun getString(@StringRes id: Int): String

    fun getResources(): Resources
}
