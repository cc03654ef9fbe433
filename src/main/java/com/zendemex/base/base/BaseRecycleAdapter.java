/*
 * Holds the rows in its own list. setData copies the caller's list, while the addAll methods
 * append into the held list. Each change sends either a range notify or a full refresh. Row clicks
 * are wired when a row is bound, and they look up the row's position at the moment of the click.
 */
package com.zendemex.base.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of one row layout, getLayoutId(), bound by convert(holder, bean, position). With matchParent each row fills
 * the parent (as ViewPager2 pages must).
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<BaseRecycleViewHolder> {
    protected Context context;
    private final boolean matchParent;
    /**
     * Never null, because setData replaces a null argument with an empty list.
     */
    private List<T> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public BaseRecycleAdapter(Context context) {
        this(context, false);
    }

    public BaseRecycleAdapter(Context context, boolean matchParent) {
        this.context = context;
        this.matchParent = matchParent;
    }

    public abstract int getLayoutId();

    public abstract void convert(BaseRecycleViewHolder holder, T bean, int position);

    @NonNull
    @Override
    public BaseRecycleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        if (matchParent) {
            // Overrides the inflated layout params with MATCH_PARENT for both width and height.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return new BaseRecycleViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecycleViewHolder holder, int position) {
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time, so it stays correct after inserts and
                // removals; NO_POSITION, for a row that is being removed, is ignored.
                int at = holder.getAdapterPosition();
                if (at != RecyclerView.NO_POSITION) onItemClickListener.onItemClick(getItemViewType(at), v, at);
            });
        }
        convert(holder, data.get(position), position);
    }

    /** Row clicks, reported with the row's view type, view and position; set before the rows bind. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns the live list, so changes made through it send no notify.
     */
    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** Replaces the rows (null empties the list). */
    public void setData(List<T> list) {
        // Copies the list, so the caller's later changes to it do not reach the adapter.
        data = list == null ? new ArrayList<>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        // A null or empty list appends nothing and sends no notify.
        if (list == null || list.isEmpty()) return;
        int start = data.size();
        data.addAll(list);
        // For example, 5 rows plus 3 new ones notify an insertion at positions 5 to 7.
        notifyItemRangeInserted(start, list.size());
    }

    /** With clear the list is replaced, else appended to. */
    public void addAll(boolean clear, List<T> list) {
        if (clear) data.clear();
        // Unlike the one-argument addAll, this one refreshes the whole list even when nothing was
        // added.
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= data.size()) return;
        data.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows after the removed one so that convert sees their new positions. For
        // example, removing position 2 from 6 rows rebinds positions 2 to 4 of the remaining 5.
        notifyItemRangeChanged(position, data.size() - position);
    }

    public boolean hasData() {
        return !data.isEmpty();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
