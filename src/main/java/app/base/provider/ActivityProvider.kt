/*
 * Contract for the Activity services that view helpers use: finding views by id, strings,
 * Resources and the support FragmentManager.
 */
package app.base.provider

import android.content.res.Resources
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager

interface ActivityProvider {
    fun <T : View> findViewById(@IdRes id: Int): T

    fun getString(@StringRes id: Int): String

    fun getResources(): Resources

    fun getSupportFragmentManager(): FragmentManager
}
