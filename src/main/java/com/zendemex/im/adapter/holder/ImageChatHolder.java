/*
 * Holds a multi-picture widget and a circular progress bar for image messages, and forwards taps
 * and long presses on the widget to the shared listener.
 */
package com.zendemex.im.adapter.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.zendemex.doctor.R;
import com.zendemex.doctor.widget.CircleProgressBar;
import com.zendemex.doctor.widget.DisplayMultiPictureWidget;

public class ImageChatHolder extends BaseChatHolder {

    public DisplayMultiPictureWidget pictureWidget;
    public CircleProgressBar progressBar;

    public ImageChatHolder(@NonNull View itemView) {
        super(itemView);
        pictureWidget = itemView.findViewById(2131232761);
        progressBar = itemView.findViewById(R.id.image_load);

        // A tap is sent to onItemLongClick and a long press to onItemClick. The widget's picture
        // position is replaced by 0, and only the tap handler checks listener for null.
        pictureWidget.setOnClickEventListener(((v, position) -> {
            if (listener != null) listener.onItemLongClick(0, this, pictureWidget);
        }));
        pictureWidget.setOnClickLongEventListener((() -> {
            listener.onItemClick(0, this, pictureWidget);
        }));
    }
}
