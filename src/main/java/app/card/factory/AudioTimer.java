/*
 * Counts down a chosen time and pauses audio playback when the time runs out. The static instance
 * holds the active timer. startTimer cancels any earlier timer, records the duration in
 * lastDuration and returns a new timer that ticks every second; the caller must still call start
 * on it. onTick stores the remaining milliseconds, sets the shared running flag and shows the time
 * in an attached TextView. onFinish clears that state, pauses playback if the service is connected
 * and playing and lastDuration is not -1, writes "0" under "AudioTime_Update" and blanks the view.
 */
package app.card.factory;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.dubmic.basic.cache.UserDefaults;

import app.audio.cache.PlayerManager;
import app.consult.prefs.AuthChecker;

/**
 * 音频播放定时器
 */
public class AudioTimer extends CountDownTimer {

    /**
     * startTimer replaces this, and stopTimer creates it when it is null, so the static methods
     * always act on the latest timer.
     */
    public static AudioTimer instance; // 定时任务句柄

    /**
     * A value of -1 here stops onFinish from pausing playback.
     */
    public static long lastDuration; //上次设置时长

    public long totalDuration; // 总时长

    public long remaining; // 剩余多少毫秒

    /**
     * Static, so isRunning on any instance reports the flag set by whichever timer last ticked or
     * stopped.
     */
    public static boolean running;
    public TextView timeView;

    /**
     * 构造函数
     *
     * @param millisInFuture    总时长，以毫秒为单位
     * @param countDownInterval 间隔，以毫秒为单位
     */
    public AudioTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        totalDuration = millisInFuture;
    }

    public void setTimeView(TextView timeView) {
        this.timeView = timeView;
    }

    /**
     * 取消定时任务
     */
    public void cancelTimer() {
        // This acts on the static instance, not necessarily on this object.
        if (instance == null) {
            return;
        }
        instance.cancel();
    }

    /**
     * 取消显示
     */
    public void detachView() {
        if (timeView != null) {
            timeView.setText("");
        }
        timeView = null;
    }

    @Override
    public void onFinish() {
        running = false;
        remaining = 0;
        if (lastDuration != -1 && (PlayerManager.getInstance().isServiceConnected() && PlayerManager.getInstance().getPlayService().isPlaying())) {
            PlayerManager.getInstance().getPlayService().pause();
        }
        UserDefaults.getInstance().setValue("AudioTime_Update", "0");
        if (timeView != null) {
            timeView.setText("");
        }
        // Detaches the view of the static instance, which is this timer unless another one was
        // started since.
        instance.detachView();
    }

    @Override
    public void onTick(long time) {
        remaining = time;
        running = true;
        if (timeView != null) {
            timeView.setText(AuthChecker.formatTime("mm:ss", time));
        }
    }

    /**
     * 获取一个定时器
     *
     * @param millisInFuture 定时时间
     * @return 新的定时器
     */
    public static AudioTimer startTimer(long millisInFuture) {
        if (instance != null) {
            instance.cancel();
        }
        // lastDuration is the duration of the latest call, so a later positive timer undoes a -1.
        if (millisInFuture<=0) {
            // A zero or negative duration blanks the old timer's display, so no stale time stays
            // visible.
            if (instance != null) {
                instance.detachView();
            }
        }
        lastDuration = millisInFuture;
        // A 1000 ms interval makes onTick fire about once a second; the timer is returned
        // unstarted.
        return instance = new AudioTimer(millisInFuture, 1000);
    }

    /**
     * 停止计时
     *
     * @param isPause 为 true 时暂停当前定时器
     */
    public static AudioTimer stopTimer(boolean isPause) {
        if (instance != null) {
            if (isPause) {
                running = false;
                instance.cancel();
            }
            return instance;
        } else {
            // With no timer yet, an unstarted 1 ms placeholder becomes the instance, so callers
            // never get null.
            return instance = new AudioTimer(1, 1000);
        }
    }

    /**
     * 定时器是否运行中
     */
    public boolean isRunning() {
        return running;
    }
}
