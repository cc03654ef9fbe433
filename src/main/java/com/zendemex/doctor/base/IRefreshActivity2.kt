/*
 * Adds to BaseRefreshActivity2 a lazily created map from view id to the view found by
 * findViewById, so repeated lookups of the same id skip the search.
 */
package com.zendemex.doctor.base

import android.view.View
import com.zendemex.base.BaseRefreshActivity2
import java.util.HashMap

abstract class IRefreshActivity2<T> : BaseRefreshActivity2<T>() {
    var viewCache: HashMap<Int, View?>? = null


    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(viewId)
        if (view == null) {
            view = findViewById(viewId)
            viewCache?.put(viewId, view)
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
