/*
 * Holds the views of a card chat row with content, title, rank, one tag, time and image, and
 * reports taps on the card body.
 */
package com.zendemex.im.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zendemex.doctor.R;

public class CardStyleTwoChatHolder extends BaseChatHolder {

    public final TextView contentView;

    public final SimpleDraweeView imageView;

    public final TextView titleView;

    public final TextView rankView;

    public final TextView tagView;

    public final TextView timeView;

    public CardStyleTwoChatHolder(@NonNull View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.txt_content);
        imageView = itemView.findViewById(2131232107);
        titleView = itemView.findViewById(R.id.txt_title);
        rankView = itemView.findViewById(R.id.txt_rank);
        tagView = itemView.findViewById(R.id.tag);
        timeView = itemView.findViewById(R.id.txt_time);

        // Shadows the contentView TextView field; the click passes this layout view to
        // onItemLongClick with position 0 and needs listener set beforehand, as it is not
        // null-checked.
        View contentView = itemView.findViewById(R.id.layout_content);
        contentView.setOnClickListener(view -> listener.onItemLongClick(0, this, contentView));
    }
}
