/*
 * Callback pair for a RecyclerView item's click and long click, each receiving the position, the
 * holder and the clicked view.
 */
package app.recycler.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnRecyclerItemClickListener {
    void onItemClick(int position, RecyclerView.ViewHolder viewHolder, View view);

    void onItemLongClick(int position, RecyclerView.ViewHolder viewHolder, View view);
}
