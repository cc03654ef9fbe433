/*
 * Static helper taking an OnRecyclerItemClickListener with an item's position, holder and view.
 */
package app.recycler.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerClicks {

    public static void notifyClick(OnRecyclerItemClickListener listener, int position, RecyclerView.ViewHolder viewHolder, View view) {
    }
}
