/*
 * Holds a system-message row whose edit text reports long presses to the shared listener.
 */
package com.zendemex.im.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.lucode.hackware.magicindicator.R;

public class SystemMsgHolder extends BaseChatHolder {

    public TextView nameView2;

    public TextView editView;

    public SystemMsgHolder(@NonNull View itemView) {
        super(itemView);
        // Uses the same id as the base nameView, so both fields refer to the same view, which
        // already has the base click handler.
        nameView2 = itemView.findViewById(R.id.tv_name);
        editView = itemView.findViewById(com.zendemex.base.R.id.tv_edit);
        // Returning true consumes the long press, which is reported through onItemClick; tv_edit
        // and listener must both exist.
        editView.setOnLongClickListener(v -> {
            listener.onItemClick(0, this, editView);
            return true;
        });
    }
}
