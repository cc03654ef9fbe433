/*
 * RecyclerView adapter that keeps a list of items and can add one footer row after them. The
 * footer is present when canLoading is true, or when showEnd is set and there are items. It holds
 * a spinner and an end text, and binding shows the spinner while canLoading and the text
 * otherwise. Item rows are created and bound by the subclass. The list methods and setCanLoading
 * change state without notifying RecyclerView, so callers send the notify calls.
 */
package com.zendemex.base;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items with an optional footer row: a spinner while more can load (setCanLoading(true, ...)), or an
 * end-of-list note (setCanLoading(false, true)). Rows report clicks through onItemClick to the listener.
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Marks the footer row. getItemViewType here gives every item row 0.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final List<T> items = new ArrayList<>();
    private boolean canLoading;
    private boolean showEnd;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(@NonNull VH holder, int viewType, int position, @NonNull List<Object> payload);

    private boolean hasFooter() {
        // canLoading true gives a footer even with no items. With canLoading false and showEnd
        // true, a footer appears only when there are items. With both false, there is none.
        return canLoading || (showEnd && !items.isEmpty());
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last item is the footer.
        return position >= items.size() ? TYPE_FOOTER : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) return onCreateItemViewHolder(parent, viewType);
        FrameLayout footer = new FrameLayout(parent.getContext());
        // RecyclerView.LayoutParams, so the footer spans the list's width.
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The spinner is child 0 and the end text child 1, and onBindViewHolder relies on that
        // order.
        footer.addView(new ProgressBar(parent.getContext()), center);
        TextView end = new TextView(parent.getContext());
        end.setText(R.string.base_list_end);
        footer.addView(end, new FrameLayout.LayoutParams(center));
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Delegates with an empty payload list, so item rows are always bound through
        // onBindItemViewHolder.
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_FOOTER) {
            ViewGroup footer = (ViewGroup) holder.itemView;
            // Only visibility changes, so one footer holder flips between spinner and text as
            // canLoading changes.
            footer.getChildAt(0).setVisibility(canLoading ? View.VISIBLE : View.GONE);
            footer.getChildAt(1).setVisibility(canLoading ? View.GONE : View.VISIBLE);
            return;
        }
        // Item holders are cast to VH, so onCreateItemViewHolder has to return that type.
        onBindItemViewHolder((VH) holder, viewType, position, payloads);
    }

    public T getItem(int position) {
        // Out-of-range positions, the footer's included, give null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int size() {
        return items.size();
    }

    public List<T> getItems() {
        // The live list: changes made through it also need a notify.
        return items;
    }

    public void add(T item) {
        items.add(item);
    }

    public void add(int index, T item) {
        items.add(index, item);
    }

    public void addAll(List<T> list) {
        if (list != null) items.addAll(list);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Only stores the flags. The footer appears, goes or switches on the next notify and bind.
     */
    public void setCanLoading(boolean canLoading, boolean showEnd) {
        this.canLoading = canLoading;
        this.showEnd = showEnd;
    }

    /**
     * The RecyclerView lets onItemClick resolve a holder to its current adapter position.
     */
    public void setOnItemClickListener(RecyclerView recyclerView, OnItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.onItemClickListener = listener;
    }

    /** For the rows: a click on view v of the row holder, reported with the row's position. */
    protected void onItemClick(int type, RecyclerView.ViewHolder holder, View v) {
        if (onItemClickListener == null) return;
        // Without a RecyclerView, the holder's adapter position is used. NO_POSITION, such as
        // during a pending update, skips the callback.
        int position = recyclerView != null ? recyclerView.getChildAdapterPosition(holder.itemView) : holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) onItemClickListener.onItemClick(type, v, position);
    }
}
