/*
 * Holds a voice-message row with its duration text, progress bar and Lottie playback animation,
 * and reports taps and long presses on the content layout.
 */
package com.zendemex.im.adapter.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.zendemex.doctor.R;

public class VoiceChatHolder extends BaseChatHolder {

    public ConstraintLayout contentLayout;

    public TextView durationView;

    public ProgressBar progressBar;

    public LottieAnimationView voiceAnimation;

    public VoiceChatHolder(@NonNull View itemView) {
        super(itemView);
        contentLayout = itemView.findViewById(R.id.layout_content);
        durationView = itemView.findViewById(R.id.tv_during);
        progressBar = itemView.findViewById(R.id.progress);
        voiceAnimation = itemView.findViewById(R.id.voice_anim);

        // Here a tap goes to onItemClick and is skipped while listener is null.
        contentLayout.setOnClickListener(view -> {
            if (listener != null)
                listener.onItemClick(0, this, contentLayout);
        });

        // A long press goes to onItemLongClick with no null check and returns true, so no tap
        // follows it.
        contentLayout.setOnLongClickListener(view -> {
            listener.onItemLongClick(0, this, contentLayout);
            return true;
        });
    }
}
