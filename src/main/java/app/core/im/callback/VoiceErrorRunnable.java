package app.core.im.callback;

import android.content.Context;

import com.dubmic.basic.view.UIToast;

/** Tells the member on the main thread that a recorded voice message could not be encoded. */
public class VoiceErrorRunnable implements Runnable {
    private final Context context;

    public VoiceErrorRunnable(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        UIToast.show(context, "语音处理失败，请重新录制");
    }
}
