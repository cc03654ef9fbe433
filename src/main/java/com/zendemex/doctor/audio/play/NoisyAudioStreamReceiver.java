/*
 * Responds to any broadcast it receives by passing a fixed action string to
 * PlayService.sendAction, ignoring the incoming intent's contents.
 */
package com.zendemex.doctor.audio.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 耳机插拔广播接收器
 *
 */

public class NoisyAudioStreamReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    PlayService.sendAction(context, "example.music.ACTION_MEDIA_PLAY_PAUSE");
  }
}
