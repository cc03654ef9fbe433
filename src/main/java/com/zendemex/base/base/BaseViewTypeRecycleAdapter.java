/*
 * Shows the data rows, followed by one footer row when setShowNoMore is on and there is data. Any
 * position at or past the end of the data is the footer. getItemViewType is not overridden here,
 * so every row reports the default type unless a subclass overrides it to give the footer its own
 * layout.
 */
package com.zendemex.base.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows pick their layout by view type, getLayoutId(viewType); with setShowNoMore(true) and data a
 * footer row follows the data, bound by convertFooter, the others by convertNormal.
 */
public abstract class BaseViewTypeRecycleAdapter<T> extends RecyclerView.Adapter<BaseRecycleViewHolder> {
    protected Context mContext;
    /**
     * Final and refilled in place, so getData always returns the same list object.
     */
    private final List<T> data = new ArrayList<>();
    private boolean showNoMore;

    public BaseViewTypeRecycleAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId(int viewType);

    public abstract void convertNormal(BaseRecycleViewHolder holder, T bean, int position);

    public abstract void convertFooter(BaseRecycleViewHolder holder, int position);

    @NonNull
    @Override
    public BaseRecycleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseRecycleViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false), mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecycleViewHolder holder, int position) {
        // The only position at or past data.size() is the footer, at index data.size().
        if (position >= data.size()) {
            convertFooter(holder, position);
        } else {
            convertNormal(holder, data.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 rows with showNoMore on give 11 items; an empty list gives 0, so a
        // footer never shows alone.
        return data.size() + (hasFooter() ? 1 : 0);
    }

    public List<T> getData() {
        return data;
    }

    /** Page 1 (or less) replaces the rows, a later page appends. */
    public void setData(int page, List<T> list) {
        // For example, page 1 clears the list and loads its rows, and page 2 appends to them.
        addAll(page <= 1, list);
    }

    public void addAll(boolean refresh, List<T> list) {
        if (refresh) data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        // Sends no notify, so the caller must refresh the list afterwards.
        data.clear();
    }

    public boolean hasFooter() {
        return showNoMore && !data.isEmpty();
    }

    /**
     * Looks only at the data and ignores showNoMore.
     */
    public boolean isNoMoreEnabled() {
        return !data.isEmpty();
    }

    public void setShowNoMore(boolean show) {
        // Sends no notify; the footer appears or disappears at the next refresh.
        showNoMore = show;
    }
}
