/*
 * Common base for chat row holders: it finds the avatar, name and restart views if the item layout
 * has them and forwards taps on them to one shared OnRecyclerItemClickListener. Subclasses add
 * their own views and register further handlers that read the same listener field.
 */
package com.zendemex.im.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zendemex.base.view.ImageButton;

import app.recycler.listener.OnRecyclerItemClickListener;

import net.lucode.hackware.magicindicator.R;

public class BaseChatHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView avatarView;

    public TextView nameView;

    public ImageButton restartButton;

    /**
     * Set after construction through setListener; the handlers in this class check it for null, so
     * taps before it is set do nothing.
     */
    public OnRecyclerItemClickListener listener;


    public BaseChatHolder(@NonNull View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(2131231374);
        nameView = itemView.findViewById(R.id.tv_name);
        restartButton = itemView.findViewById(com.zendemex.base.R.id.restart);

        // Each view is optional in the layout. A tap is reported through onItemLongClick with
        // position 0, and the view argument tells which one was tapped.
        if (avatarView != null)
            avatarView.setOnClickListener(v -> {
                if (listener != null) listener.onItemLongClick(0, this, avatarView);
            });
        if (nameView != null)
            nameView.setOnClickListener(v -> {
                if (listener != null) listener.onItemLongClick(0, this, nameView);
            });
        if (restartButton != null)
            restartButton.setOnClickListener(v -> {
                if (listener != null) listener.onItemLongClick(0, this, restartButton);
            });
    }

    public void setListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }
}
