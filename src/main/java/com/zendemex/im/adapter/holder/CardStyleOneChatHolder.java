/*
 * Holds the views of a card-style chat row with content, title, rank, image and two tags, and
 * reports taps on the card body to the shared listener.
 */
package com.zendemex.im.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zendemex.doctor.R;

public class CardStyleOneChatHolder extends BaseChatHolder {

    public final TextView contentView;

    public final SimpleDraweeView imageView;

    public final TextView titleView;

    public final TextView rankView;

    public final TextView tagOneView;

    public final TextView tagTwoView;

    public CardStyleOneChatHolder(@NonNull View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.txt_content);
        imageView = itemView.findViewById(2131232107);
        titleView = itemView.findViewById(R.id.txt_title);
        rankView = itemView.findViewById(R.id.txt_rank);
        tagOneView = itemView.findViewById(R.id.tag_1);
        tagTwoView = itemView.findViewById(R.id.tag_2);

        // This local contentView shadows the TextView field of the same name, so the lambda
        // reports the layout_content view rather than the text. listener is called without a null
        // check and must be set first.
        View contentView = itemView.findViewById(R.id.layout_content);
        contentView.setOnClickListener(view -> listener.onItemLongClick(0, this, contentView));
    }
}
