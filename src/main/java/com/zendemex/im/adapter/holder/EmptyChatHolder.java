/*
 * Chat row holder that adds nothing to BaseChatHolder's optional avatar, name and restart
 * handling.
 */
package com.zendemex.im.adapter.holder;

import android.view.View;

import androidx.annotation.NonNull;

public class EmptyChatHolder extends BaseChatHolder {

    public EmptyChatHolder(@NonNull View itemView) {
        super(itemView);
    }
}
