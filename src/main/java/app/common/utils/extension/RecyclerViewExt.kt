package app.common.utils.extension

import android.app.Activity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dubmic.basic.utils.UIUtils
import com.zendemex.doctor.widget.GridSpacesDecoration

/** A grid of spanCount columns with rowSpace / columnSpace dp between the cells. */
fun RecyclerView.initGrid(spanCount: Int, activity: Activity, mAdapter: RecyclerView.Adapter<*>, rowSpace: Int, columnSpace: Int) {
    addItemDecoration(GridSpacesDecoration(spanCount, UIUtils.dp2px(context, rowSpace), UIUtils.dp2px(context, columnSpace)))
    layoutManager = GridLayoutManager(activity, spanCount)
    adapter = mAdapter
}
