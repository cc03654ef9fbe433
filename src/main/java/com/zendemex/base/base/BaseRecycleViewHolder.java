package com.zendemex.base.base;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendemex.base.bean.CommonCardBean;

/** A list row that caches the views it looks up by id and sets their text, colour, image and visibility. */
public class BaseRecycleViewHolder extends RecyclerView.ViewHolder {
    protected Context mContext;
    private final SparseArray<View> views = new SparseArray<>();

    public BaseRecycleViewHolder(@NonNull View itemView, Context context) {
        super(itemView);
        mContext = context;
    }

    /** Binds a card; the card rows override it. */
    public void bindData(CommonCardBean<Object> cardBean, int pos) {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public BaseRecycleViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public BaseRecycleViewHolder setTextColor(int id, int color) {
        TextView view = getView(id);
        view.setTextColor(color);
        return this;
    }

    /** Loads the url into the image view (a Fresco drawee fetches it); an empty url clears it. */
    public BaseRecycleViewHolder setImageUrl(int id, String url) {
        ImageView view = getView(id);
        view.setImageURI(url == null || url.isEmpty() ? null : Uri.parse(url));
        return this;
    }

    public BaseRecycleViewHolder setImageResource(int id, int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }

    public BaseRecycleViewHolder setBackgroundRes(int id, int resId) {
        getView(id).setBackgroundResource(resId);
        return this;
    }

    /** Shows the view, or takes it out of the layout (GONE). */
    public BaseRecycleViewHolder setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
