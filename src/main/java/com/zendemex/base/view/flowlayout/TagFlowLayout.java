/*
 * Fills the flow layout with one view per adapter item and rebuilds all of them when the adapter
 * reports a change. setAdapter unhooks the old adapter, hooks rebuild into the new one and
 * rebuilds at once. rebuild removes every child and calls addTag for each position. addTag wraps
 * each tag view in a FrameLayout, which carries the tag's size and margins and takes the taps.
 */
package com.zendemex.base.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FlowLayout whose tags come from a TagAdapter. Each tag sits in its own frame, so a tag view's
 * own click handling stays; taps on the frame go to the tag listeners.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;
    private OnTagClickDeleteListener onTagClickDeleteListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        // Clearing the old adapter's callback first keeps a replaced adapter from rebuilding this
        // layout later.
        if (this.adapter != null) {
            this.adapter.setOnChanged(null);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setOnChanged(this::rebuild);
        }
        rebuild();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnTagClickDeleteListener(OnTagClickDeleteListener listener) {
        onTagClickDeleteListener = listener;
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addTag(adapter, i);
        }
    }

    private <T> void addTag(TagAdapter<T> tags, int position) {
        View tag = tags.getView(this, position, tags.getItem(position));
        FrameLayout frame = new FrameLayout(getContext());
        ViewGroup.LayoutParams tagParams = tag.getLayoutParams();
        // The frame gets a copy of the tag's width, height and margins, because FlowLayout spaces
        // its direct children by their MarginLayoutParams. A tag without margin params gets a
        // WRAP_CONTENT frame with no margins.
        MarginLayoutParams frameParams = tagParams instanceof MarginLayoutParams
                ? new MarginLayoutParams((MarginLayoutParams) tagParams)
                : new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Inside the frame the tag gets fresh WRAP_CONTENT params with no margins, so its margins
        // are applied once, by the frame.
        frame.addView(tag, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // position is the index at build time and is only refreshed by the next rebuild. On each
        // tap the click listener runs first, then the delete listener.
        frame.setOnClickListener(v -> {
            if (onTagClickListener != null) {
                onTagClickListener.onTagClick(tag, position, this);
            }
            if (onTagClickDeleteListener != null) {
                onTagClickDeleteListener.onTagClickDelete(position);
            }
        });
        addView(frame, frameParams);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnTagClickDeleteListener {
        void onTagClickDelete(int position);
    }
}
