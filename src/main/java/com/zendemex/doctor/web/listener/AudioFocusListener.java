package com.zendemex.doctor.web.listener;

import android.media.AudioManager;

import app.consult.prefs.LogUtil;

/**
 * Audio focus of a consultation call (order orderId): logs each change and gives the focus back when it
 * is lost for good.
 */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    private final String orderId;
    private final AudioManager audioManager;

    public AudioFocusListener(String orderId, AudioManager audioManager) {
        this.orderId = orderId;
        this.audioManager = audioManager;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtil.e("AudioFocus", "order " + orderId + " focus change " + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS && audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }
}
