package com.dubmic.basic.recycler;

import android.view.View;

/** A click on a list item: the item's view type, its view and its adapter position. */
public interface OnItemClickListener {
    void onItemClick(int type, View view, int position);
}
