/*
 * Chat row holder that only adds a time text view, looked up by a numeric id, to BaseChatHolder.
 */
package com.zendemex.im.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class TimeChatHolder extends BaseChatHolder {

    public TextView timeView;

    public TimeChatHolder(@NonNull View itemView) {
        super(itemView);
        timeView = itemView.findViewById(2131232564);
    }
}
