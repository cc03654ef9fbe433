package com.zendemex.doctor.dialog;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/** A message with one button that closes it. */
public class HintDialog extends AlertDialog {

    public HintDialog(Context context, String title, String content, String button, boolean cancelable) {
        super(context);
        if (!TextUtils.isEmpty(title)) setTitle(title);
        setMessage(content);
        setButton(BUTTON_POSITIVE, button, (dialog, which) -> dismiss());
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }
}
