// Stand-in for the Aliyun player SDK and its player-view module, which no registry serves: plays through android.media.MediaPlayer; only what this app calls.
package com.aliyun.player.alivcplayerexpand.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String message) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = () -> Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
    }
}
