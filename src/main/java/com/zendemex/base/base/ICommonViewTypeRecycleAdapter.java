/*
 * Counts rows from the data and two flags, where the error state wins over the footer. When
 * showError is on and the list is empty, the list is a single error row. Otherwise it holds the
 * data rows plus a footer when showFooter is on. The subclass maps positions to view types and
 * binds by position, so it must handle the footer and error positions itself.
 */
package com.zendemex.base.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A card list: rows inflate getLayoutId(viewType) and get their holder from createViewHolderByViewType; a footer row
 * may follow the data, and setShowEmpty(true) shows the empty/error row alone.
 */
public abstract class ICommonViewTypeRecycleAdapter<T> extends RecyclerView.Adapter<BaseRecycleViewHolder> {
    protected Context mContext;
    /**
     * Protected so that subclasses can read rows by position when binding.
     */
    protected final List<T> mDataList = new ArrayList<>();
    private boolean showFooter;
    private boolean showError;

    public ICommonViewTypeRecycleAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId(int viewType);

    public abstract BaseRecycleViewHolder createViewHolderByViewType(View itemView, int viewType);

    public abstract void bindViewHolderByViewType(BaseRecycleViewHolder holder, int position, int viewType);

    @NonNull
    @Override
    public BaseRecycleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        return createViewHolderByViewType(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecycleViewHolder holder, int position) {
        // Uses RecyclerView's default getItemViewType unless a subclass overrides it.
        bindViewHolderByViewType(holder, position, getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        // Only an empty list shows the error row; with showError on and 4 rows, the count falls
        // through to the line below.
        if (isShowError()) return 1;
        // isShowFooter is false while showError is set, even when there is data. For example, both
        // flags on with 4 rows give 4 items.
        return mDataList.size() + (isShowFooter() ? 1 : 0);
    }

    public List<T> getData() {
        return mDataList;
    }

    public boolean hasData() {
        return !mDataList.isEmpty();
    }

    public void addAll(List<T> list) {
        // Notifies even when the list is null.
        if (list != null) mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        // Sends no notify; the caller refreshes the list itself.
        mDataList.clear();
    }

    public void setShowFooter(boolean show) {
        showFooter = show;
    }

    public boolean isShowFooter() {
        return showFooter && !showError;
    }

    public boolean canShowFooter() {
        // Says whether a footer makes sense with the current data, whatever showFooter is set to.
        return hasData();
    }

    public void setShowEmpty(boolean show) {
        // Sends no notify; the change shows at the next refresh.
        showError = show;
    }

    public boolean isShowError() {
        return showError && mDataList.isEmpty();
    }

}
