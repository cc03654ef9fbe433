/*
 * Holds the content, title and image views of a simpler card chat row and reports taps on its
 * body.
 */
package com.zendemex.im.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zendemex.doctor.R;

public class CardStyleThreeChatHolder extends BaseChatHolder {

    public final TextView contentView;

    public final SimpleDraweeView imageView;

    public final TextView titleView;

    public CardStyleThreeChatHolder(@NonNull View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.txt_content);
        imageView = itemView.findViewById(2131232107);
        titleView = itemView.findViewById(R.id.txt_title);
        // Shadows the contentView field, so taps report the layout_content view; listener must be
        // set before any tap.
        View contentView = itemView.findViewById(R.id.layout_content);
        contentView.setOnClickListener(v -> listener.onItemLongClick(0, this, contentView));
    }
}
