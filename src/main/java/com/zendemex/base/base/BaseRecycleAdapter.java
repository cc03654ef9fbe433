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
 * A list of one row layout, getLayoutId(), bound by convert(holder, bean, position). With matchParent each row fills
 * the parent (as ViewPager2 pages must).
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<BaseRecycleViewHolder> {
    protected Context mContext;
    private final boolean matchParent;
    private List<T> data = new ArrayList<>();

    public BaseRecycleAdapter(Context context) {
        this(context, false);
    }

    public BaseRecycleAdapter(Context context, boolean matchParent) {
        mContext = context;
        this.matchParent = matchParent;
    }

    public abstract int getLayoutId();

    public abstract void convert(BaseRecycleViewHolder holder, T bean, int position);

    @NonNull
    @Override
    public BaseRecycleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        if (matchParent) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return new BaseRecycleViewHolder(view, mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecycleViewHolder holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public List<T> getData() {
        return data;
    }

    /** Replaces the rows (null empties the list). */
    public void setData(List<T> list) {
        data = list == null ? new ArrayList<>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        if (list == null || list.isEmpty()) return;
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public boolean hasData() {
        return !data.isEmpty();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
