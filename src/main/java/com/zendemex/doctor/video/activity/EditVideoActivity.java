/*
 * Lets the user pick a time range of a video, no longer than the shorter of the video's length and
 * a maximum passed in the intent, then returns the range and a cover frame to the caller.
 * onInitView reads the duration through a MediaMetadataRetriever, starts playback and adds a range
 * bar. A 50 ms timer loops playback inside the selection and feeds progress to the bar. Once the
 * player is prepared, the thumbnail spacing is computed from the screen width and key frames are
 * extracted on a background thread. The selection, startTime to endTime in milliseconds, is
 * rebuilt from the range bar values plus the strip's scroll offset whenever either changes. The
 * retriever is shared by the background thread and onDestroy under a lock on the activity.
 */
package com.zendemex.doctor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.ui.BasicActivity;
import com.dubmic.basic.utils.ThreadOffice;
import com.dubmic.basic.utils.UIUtils;
import com.dubmic.basic.view.UIToast;
import com.zendemex.doctor.health_ui.R;
import com.zendemex.doctor.video.adapter.KeyPicAdapter;
import com.zendemex.doctor.video.view.VideoRangeBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 编辑视频
 */
public class EditVideoActivity extends BasicActivity implements View.OnClickListener {

    public static final long MILLIS_PER_SECOND = 1000;
    /**
     * Path from the "srcvideo" extra; it feeds the retriever, the player and the result.
     */
    public String srcVideoPath;

    /**
     * Maximum selectable length in milliseconds, from "srcvoicetime", defaulting to 5 * 60 * 1000
     * = 300000.
     */
    public long srcVoiceTime;
    /**
     * Reads the duration, the strip thumbnails and the cover frame; getKeyFrame and onDestroy
     * touch it only while holding the activity's lock.
     */
    public MediaMetadataRetriever retriever;

    /**
     * Start of the selection in milliseconds, measured from the start of the whole video.
     */
    public long startTime;
    public long endTime;
    /**
     * First set from the retriever's metadata, then replaced by the player's duration when it is
     * prepared.
     */
    public long videoDuration;
    /**
     * Taken from the prepared MediaPlayer and returned to the caller with the selection.
     */
    public int videoWidth;
    public int videoHeight;

    public VideoView videoView;
    public ImageView pauseIcon;
    public RecyclerView recyclerView;
    public LinearLayout controlView;
    public VideoRangeBar rangeBar;
    public TextView maxSelectText;

    public KeyPicAdapter keyPicAdapter;
    /**
     * Milliseconds of video between neighbouring thumbnails; while it is still 0 the prepare
     * listener runs its one-time setup.
     */
    public long frameInterval = 0;
    /**
     * Number of thumbnails that fit across the strip, computed from the screen width.
     */
    public int frameCount = 1;
    /**
     * Index of the first visible thumbnail when the strip last stopped scrolling; it shifts the
     * bar's values onto the full timeline.
     */
    public int scrollPosition;
    public LinearLayoutManager layoutManager;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        setStatusBar();
        super.onCreate(bundle);
    }

    @Override
    public int getContentView() {
        return com.zendemex.doctor.R.layout.activity_edit_video;
    }

    @Override
    public void onFindView() {
        videoView = findViewById(com.zendemex.doctor.R.id.video_view);
        pauseIcon = findViewById(com.zendemex.doctor.R.id.iv_pause);
        recyclerView = findViewById(com.zendemex.doctor.R.id.recyclerview);
        controlView = findViewById(com.zendemex.doctor.R.id.control_view);
        maxSelectText = findViewById(R.id.tv_select_max);
    }

    @Override
    public boolean onInitData() {
        // 获取跳转过来的参数
        Intent intent = getIntent();
        srcVideoPath = intent.getStringExtra("srcvideo");
        srcVoiceTime = intent.getLongExtra("srcvoicetime", 5 * 60 * 1000);
        // Data is valid only with a non-empty path and a nonzero maximum length.
        return !TextUtils.isEmpty(srcVideoPath) && srcVoiceTime != 0;
    }

    @Override
    public void onInitView() {
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(srcVideoPath);
            // The duration metadata is a millisecond string; a missing or non-numeric value falls
            // into the catch.
            videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            UIToast.show(context, "该视频源时长为0");
            finish();
        }
        videoView.setVideoPath(srcVideoPath);
        videoView.start();
        keyPicAdapter = new KeyPicAdapter();
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(keyPicAdapter);
        // The bar spans 0 to the shorter of duration and maximum, so a 90 s video with a 60 s
        // maximum gives 0 to 60000.
        rangeBar = new VideoRangeBar(this, 0, Math.min(videoDuration, srcVoiceTime));
        rangeBar.setSelectedMinValue(0L);
        rangeBar.setSelectedMaxValue(Math.min(videoDuration, srcVoiceTime));
        // The selection can't be narrowed below 1000 ms.
        rangeBar.setMin_cut_time(1000);
        rangeBar.setNotifyWhileDragging(true);
        controlView.addView(rangeBar);
        // Ticks every 50 ms on the main thread to keep playback inside the selection and update
        // the bar.
        disposables.add(Observable.interval(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // Playback that reaches endTime jumps back to startTime, so the selection
                        // repeats in a loop.
                        if (videoView.getCurrentPosition() >= endTime) {
                            videoView.seekTo((int) startTime);
                        }
                        if (rangeBar == null || videoView == null) {
                            return;
                        }
                        if (videoView.getDuration() == 0) {
                            return;
                        }
                        // Fraction of the selection already played: with start 10000, end 40000
                        // and position 25000, the progress is 15000 / 30000 = 0.5.
                        float progress = (float) (videoView.getCurrentPosition() - startTime) / (float) (endTime - startTime);
                        rangeBar.setPlayerPrograss(progress);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }));

    }

    @Override
    public void onRequestData() {

    }

    @Override
    public void onSetListener() {
        // 设置裁剪范围改变监听
        rangeBar.setOnRangeSeekBarChangeListener(new VideoRangeBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(VideoRangeBar rangeSeekBar, long minValue, long maxValue, int index,
                                                    boolean action,
                                                    VideoRangeBar.Thumb pressedThumb) {
                // Only updates reported with index 1 change the selection.
                if (index == 1) {
                    // The bar's values are relative to the visible strip, so the scroll offset is
                    // added: scrollPosition 3, frameInterval 2000 and minValue 5000 give a start
                    // of 11000.
                    startTime = minValue + scrollPosition * frameInterval;
                    endTime = maxValue + scrollPosition * frameInterval;
                    // The end is clamped to the real duration, and a start past it moves back to
                    // keep the selected length.
                    if (endTime > videoDuration) {
                        endTime = videoDuration;
                    }
                    if (startTime >= endTime) {
                        startTime = Math.max(0, endTime - (maxValue - minValue));
                    }
                    // Seeks so the preview starts at the new selection.
                    videoView.seekTo((int) startTime);
                    updateMaxSelectText();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Recomputes only once scrolling has stopped, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollPosition = layoutManager.findFirstVisibleItemPosition();
                    // Keeps the current selection length and moves its start to the bar's minimum
                    // plus the new scroll offset; for example, length 20000, bar min 0, position 5
                    // and interval 3000 give 15000 to 35000.
                    long length = endTime - startTime;
                    startTime = rangeBar.getSelectedMinValue() + scrollPosition * frameInterval;
                    endTime = startTime + length;
                    if (endTime > videoDuration) {
                        endTime = videoDuration;
                    }
                    if (startTime >= endTime) {
                        startTime = Math.max(0, endTime - length);
                    }
                    videoView.seekTo((int) startTime);
                    updateMaxSelectText();
                }
            }
        });
        // Tapping the video area toggles playback, and the pause icon shows only while paused.
        findViewById(com.zendemex.doctor.R.id.spaceview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!videoView.isPlaying()) {
                    videoView.start();
                    pauseIcon.setVisibility(View.INVISIBLE);
                } else {
                    videoView.pause();
                    pauseIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs the setup once the player is prepared; frameInterval becomes nonzero here,
                // so later prepares skip it.
                if (frameInterval == 0) {
                    startTime = 0L;
                    endTime = Math.min(srcVoiceTime, videoView.getDuration());
                    videoDuration = videoView.getDuration();
                    WindowManager wm = getWindowManager();
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(dm);
                    // Strip width is the screen width minus 44 dp, divided by 30 dp per thumbnail;
                    // 1080 px at density 3 gives (1080 - 132) / 90 = 10 after the int cast.
                    frameCount = (int) ((dm.widthPixels - UIUtils.dip2px(context, 44)) / (UIUtils.dip2px(context, 30)));
                    // Dividing the selectable span by frameCount makes one screen of thumbnails
                    // cover the maximum length, for example 60000 / 10 = 6000 ms each.
                    if (videoDuration > srcVoiceTime) {
                        frameInterval = srcVoiceTime / frameCount;
                    } else {
                        frameInterval = videoDuration / frameCount;
                    }
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                    updateMaxSelectText();
                    // Must follow the frameInterval assignment, since loadKeyFrames divides by it.
                    loadKeyFrames();
                }
            }
        });
    }

    /**
     * On Lollipop and later, content is laid out under a transparent status bar; on older versions
     * the translucent status flag is used.
     */
    public void  setStatusBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    
    private void returnResult() {
        // getFrameAtTime takes microseconds, so startTime in milliseconds is scaled by 1000 to ask
        // for the sync frame nearest the selection start.
        File file = saveBitmapToFile(retriever.getFrameAtTime(startTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
        String imgPath = file.getAbsolutePath();
        // Returns the source path, the selection in milliseconds, the cover image path and the
        // video size as extras with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("video", srcVideoPath);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("image", imgPath);
        intent.putExtra("width", videoWidth);
        intent.putExtra("height", videoHeight);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Integer division gives the whole minutes.
     */
    public static String formatSeconds(int seconds) {
        int min = seconds / 60;
        // The seconds part is what remains after whole minutes. For example, 125 gives 2分5秒.
        return min + "分" + (seconds - min * 60) + "秒";
    }

    @Override
    public void onClick(View view) {
        // Back closes without setting a result, while tv_right returns the selection.
        if (view.getId() == R.id.btn_back) {
            finish();
        } else if (view.getId() == com.zendemex.doctor.R.id.tv_right) {
            returnResult();
        }
    }

    /**
     * 保存bitmap到本地缓存
     *
     * @param bitmap 第一帧图片
     * @return 保存后的文件
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        // Each save gets a new name from the current time, under a cropVideo folder in the
        // external cache directory.
        File file = new File(getExternalCacheDir() + "/cropVideo/", System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            // Creates the parent folders first, since createNewFile needs them to exist.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            // JPEG at quality 100; if any step throws, the trace is printed and the File object is
            // still returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released on both success and failure.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        return file;
    }

    private void loadKeyFrames() {
        disposables.add(Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Frames run from 0 to videoDuration / frameInterval inclusive, so 90000 / 6000
                // gives 16 frames; each is added to the adapter on the worker thread.
                for (int i = 0; i <= videoDuration / frameInterval; i++) {
                    keyPicAdapter.add(getKeyFrame(i));
                    emitter.onNext(i);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.from(ThreadOffice.getInstance().highLevel()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer value) throws Exception {
                        // Refreshes the row whose bitmap was just added.
                        keyPicAdapter.notifyItemChanged(value);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }));
    }

    private void updateMaxSelectText() {
        // The limit is the shorter of duration and maximum, in whole seconds: 300 s shows
        // 最多选择5分0秒, and 45 s shows 最多选择45秒.
        if (Math.min(videoDuration, srcVoiceTime) / 1000 >= 60) {
            maxSelectText.setText(String.format(Locale.CHINA, "最多选择%s", formatSeconds((int) (Math.min(videoDuration, srcVoiceTime) / 1000))));
        } else {
            maxSelectText.setText(String.format(Locale.CHINA,
                    "最多选择%d秒", Math.min(videoDuration, srcVoiceTime) / 1000));
        }
    }

    public Bitmap getKeyFrame(int i) {
        // Holds the same lock as onDestroy, so the retriever is not released while a frame is
        // being read.
        synchronized (this) {
            if (retriever == null) {
                // Returns null once the activity has been destroyed.
                return null;
            }
            Bitmap bitmap = null;
            try {
                // From O_MR1 on, frames are scaled to 30 by 58 dp; before that, full-size frames
                // are returned. Times are i * frameInterval converted to microseconds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    bitmap = retriever.getScaledFrameAtTime(i * frameInterval * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, (int) dpToPx(context, 30), (int) dpToPx(context, 58));
                } else {
                    bitmap = retriever.getFrameAtTime(i * frameInterval * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when extraction threw an exception.
            return bitmap;
        }
    }

    /**
     * Converts dp to pixels with the current display metrics.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts on every resume, so the pause icon is hidden again.
        if (videoView != null) {
            videoView.start();
            pauseIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // Releases the retriever under the lock and nulls it, so a pending getKeyFrame returns
        // null instead of using it.
        synchronized (this) {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
                retriever = null;
            }
        }
    }


}
