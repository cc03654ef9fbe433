package com.dubmic.basic.recycler;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/** androidx's GridLayoutManager that survives a layout pass racing an adapter change instead of crashing. */
public class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            com.dubmic.basic.log.Log.e("GridLayoutManager", "layout skipped", e);
        }
    }
}
