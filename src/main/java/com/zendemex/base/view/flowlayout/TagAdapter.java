/*
 * Holds the item list that a TagFlowLayout reads tags from, plus the single callback through which
 * it asks that layout to rebuild.
 */
package com.zendemex.base.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout from a list; notifyDataChanged rebuilds the tags.
 */
public abstract class TagAdapter<T> {
    private final List<T> data;
    private Runnable onChanged;

    public TagAdapter(List<T> data) {
        // A null list becomes an empty one, so getCount returns 0. A given list is kept by
        // reference, so changes made to it outside show up after notifyDataChanged.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Does nothing until setAdapter installs the callback.
     */
    public void notifyDataChanged() {
        if (onChanged != null) {
            onChanged.run();
        }
    }

    void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
