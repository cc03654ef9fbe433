// Stand-in for the Aliyun player SDK and its player-view module, which no registry serves: plays through android.media.MediaPlayer; only what this app calls.
package com.aliyun.player.alivcplayerexpand.util;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
