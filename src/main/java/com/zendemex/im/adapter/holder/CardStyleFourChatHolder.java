/*
 * Holds the views of a card-style chat row with title, image, time, service and price text, and
 * reports taps on the card body to the shared listener.
 */
package com.zendemex.im.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zendemex.doctor.R;

public class CardStyleFourChatHolder extends BaseChatHolder {

    public final TextView titleView;

    public final SimpleDraweeView imageView;

    public final TextView timeView;

    public final TextView serviceView;

    public final TextView priceView;

    public CardStyleFourChatHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(2131232653);
        imageView = itemView.findViewById(2131232107);
        timeView = itemView.findViewById(R.id.txt_time);
        serviceView = itemView.findViewById(R.id.txt_service);
        priceView = itemView.findViewById(R.id.txt_pay_price);

        // layout_content must exist in the layout, and listener must be set before any tap, since
        // neither is null-checked here; the tap goes to onItemLongClick with position 0.
        View contentView = itemView.findViewById(R.id.layout_content);
        contentView.setOnClickListener(view -> listener.onItemLongClick(0, this, contentView));
    }
}
