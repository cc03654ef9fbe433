/*
 * Shows a full-screen preview of the first video in a passed list, where the user can delete it in
 * edit mode or save it to external storage in view mode. onCreate reads the arguments built by
 * newInstance into the video URL and a start/end window, and onRequestData needs that URL to be
 * set. The hooks onFindView, onInitView and onSetListener size the view, bind the player to it and
 * wire the drag, delete, download and shared-element listeners. In edit mode, local files are held
 * inside the window by a 50 ms timer, and a confirmed delete sets changed so getResultIntent
 * returns a result. Subscriptions and the shared-element callback are cleared in onDestroyView,
 * while the player is released only in onDestroy.
 */
package com.zendemex.doctor.ui.circle.media;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;

import com.dubmic.basic.anim.AnimUtil;
import com.dubmic.basic.anim.AnimatorListener;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.OnProgressListener;
import com.dubmic.basic.http.OssDownloadTask;
import com.dubmic.basic.utils.DeviceUtil;
import com.dubmic.basic.view.UIToast;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.zendemex.base.view.ImageButton;
import com.zendemex.base.view.dialog.UIAlert;
import com.zendemex.doctor.R;
import com.zendemex.doctor.bean.AppraisalVideoBean;
import com.zendemex.doctor.video.media.DefaultPlayer;
import com.zendemex.doctor.widget.DragCloseVideoFrameLayout;
import com.zendemex.doctor.widget.VideoPlayView;

import com.zendemex.base.view.dialog.StyledText;
import app.core.main.video.player.PlayerListenerDefaults;
import app.consult.dialog.ProgressLoadingDialog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 大图视频预览
 */
public class BigVideoFragment extends BigMediaFragment {

    /**
     * Argument key for the video list, also used as the shared-element name that the enter
     * callback maps to the video view.
     */
    public final static String EXTRA_VIDEOS = "videos";
    public final static String EXTRA_EDITABLE = "editable";
    /**
     * When true, the delete entry shows, the download button is hidden, and local files play only
     * inside the start/end window.
     */
    public boolean editable;//可编辑

    /**
     * Only the first element is used: its URL, window, size and image.
     */
    public ArrayList<AppraisalVideoBean> videos;
    public String videoUrl;
    public ProgressLoadingDialog progressDialog;

    public DragCloseVideoFrameLayout dragCloseLayout;
    public View headerContainer;

    public DefaultPlayer player = new DefaultPlayer();
    public VideoPlayView videoView;
    public ImageButton downButton;

    /**
     * Window in player position units: startPosition is the first video's start time and
     * endPosition adds its duration, so a start of 2000 and a duration of 5000 give 7000.
     */
    public long startPosition;
    public long endPosition;
    /**
     * Set only by the delete confirmation, and getResultIntent returns an intent only when it is
     * true.
     */
    public boolean changed = false;

    /**
     * Fades the header from 1 to 0 over 300 ms and hides it only at the end, so it stays on screen
     * while it fades.
     */
    private void hideHeader() {
        ObjectAnimator animator = AnimUtil.alpha(headerContainer, 300, 1, 0);
        animator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                headerContainer.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Makes the header visible at the start of the animation so the fade from 0 to 1 can be seen.
     */
    private void showHeader() {
        ObjectAnimator animator = AnimUtil.alpha(headerContainer, 300, 0, 1);
        animator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                headerContainer.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    @Override
    public void onCreateOnce() {

    }

    @Override
    public int onCreateView() {
        return R.layout.fragment_big_video;
    }

    @Override
    public void onBindView(@NonNull View rootView) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance, and without them videoUrl stays null.
        if (getArguments() != null) {
            editable = getArguments().getBoolean(EXTRA_EDITABLE, false);
            videos = getArguments().getParcelableArrayList(EXTRA_VIDEOS);

            // An empty or missing list leaves videoUrl null and both positions at 0.
            if (videos != null && videos.size() > 0) {
                videoUrl = videos.get(0).getVideo();
                startPosition = videos.get(0).getStartTime();
                endPosition = startPosition + videos.get(0).getDuration();
            }
        }
    }

    @Override
    public boolean isChanged() {
        return false;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        if (getActivity() != null) {
            ActivityCompat.setEnterSharedElementCallback(getActivity(), null);
        }
        super.onDestroyView();
    }

    @Override
    public void onFindView(@NonNull View rootView) {
        dragCloseLayout = rootView.findViewById(R.id.layout_root);
        headerContainer = rootView.findViewById(R.id.navigation_header_container);
        videoView = rootView.findViewById(R.id.video_view);
        downButton = rootView.findViewById(R.id.ivb_down);

        // Sets the video view's height to the screen width divided by the first video's
        // width/height ratio, so a 1080 px screen and a 1920x1080 video give 1080 / 1.78 ≈ 607 px;
        // any exception, such as a missing list, is printed and the height is left unchanged.
        try {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getVideoView().getLayoutParams();
            lp.height = (int) (DeviceUtil.getScreenSize(context).widthPixels / ((float) videos.get(0).getWidth() / videos.get(0).getHeight()));
            videoView.getVideoView().setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onInitView(@NonNull View rootView) {
        // In view mode the whole header is hidden, which is why the drag listeners only animate it
        // in edit mode.
        if (editable) {
            rootView.findViewById(R.id.tv_edit).setVisibility(View.VISIBLE);
            downButton.setVisibility(View.INVISIBLE);
        } else {
            headerContainer.setVisibility(View.INVISIBLE);
        }

        // The player is initialized and bound to the render view here, before onRequestData sets a
        // source.
        player.init(context);
        player.setRenderView(videoView.getVideoView());
        player.setLooping(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void onRequestData(boolean refresh) {
        // Skips reloading when a video is already prepared, so a repeat request does not restart
        // playback.
        if (!player.isPrepared()) {
            if (!videoUrl.startsWith("http://") && !videoUrl.startsWith("https://")) {
                player.setSource(new File(videoUrl));
                if (editable) {
                    // Player looping is turned off here because the timer below, not the player,
                    // brings playback back to the window start.
                    player.setLooping(false);
                    player.seekTo(startPosition);
                    // 编辑模式下只在选定区间内循环播放
                    disposables.add(Observable.interval(50, TimeUnit.MILLISECONDS)
                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(aLong -> {
                                // Runs every 50 ms on the main thread, so with a window of 2000 to
                                // 7000 the first tick at or past 7000 seeks back to 2000, which
                                // allows an overshoot of about one tick.
                                if (player.getCurrentPosition() >= endPosition) {
                                    player.seekTo(startPosition);
                                }
                            }, Throwable::printStackTrace));
                }

            } else {
                // Remote videos play from the beginning, using the looping set in onInitView.
                player.setUrl(videoUrl);
            }
            player.play();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        player.resume();
    }

    @Override
    public void onSetListener(@NonNull View rootView) {
        // After confirmation, this control marks the fragment changed and finishes with a result.
        rootView.findViewById(R.id.tv_edit).setOnClickListener(v -> {
            UIAlert.Builder builder = new UIAlert.Builder(context);
            builder.setTitle(new StyledText("确定要删除视频？", false, 18.0f, Color.BLACK));
            builder.setNegativeButton(new StyledText("取消"));
            builder.setPositiveButton(new StyledText("删除", false, Color.RED), (dialog, which) -> {
                dialog.dismiss();
                changed = true;
                finishWithResult();

            });
            builder.create().show();
        });
        // The header fades out when a drag starts and back in when the drag is cancelled, in edit
        // mode only; a completed drag closes the activity.
        dragCloseLayout.setOnEventListener(new DragCloseVideoFrameLayout.OnEventListener() {
            @Override
            public void onDragStart() {
                if (editable) {
                    hideHeader();
                }
            }

            @Override
            public void onCancel() {
                if (editable) {
                    showHeader();
                }
            }

            @Override
            public void onClose() {
                finishActivity();
            }
        });
        // The play view reaches the player through a supplier and follows its state through the
        // added listener.
        videoView.setPlayerDelegate(() -> player);
        player.addListener(videoView.getPlayStateListener());
        player.addListener(new PlayerListenerDefaults() {
            @Override
            public void onVideoSizeChanged(int width, int height, float ratio) {
                // The aspect is width times pixel ratio over height, or 1 when either side is 0,
                // so 1280x720 at ratio 1 gives about 1.78; wider-than-tall videos fix the width,
                // and the rest use zoom, which fills the view and may crop.
                videoView.getVideoView().setAspectRatio(height == 0 || width == 0 ? 1f : (width * ratio) / height);
                videoView.getVideoView().setResizeMode(width > height ? AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH : AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // After playback ends, playback returns to the window start, but only when that
                // start is positive.
                if (playbackState == Player.STATE_ENDED && startPosition > 0) {
                    player.seekTo(startPosition);
                }
            }
        });
        if (getActivity() != null) {
            ActivityCompat.setEnterSharedElementCallback(getActivity(), new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Replaces whatever elements the transition proposed with the video view under
                    // the EXTRA_VIDEOS name, so only that view takes part.
                    sharedElements.clear();
                    sharedElements.put(EXTRA_VIDEOS, videoView);
                }
            });
        }
        // The whole first bean is passed to the view, not a bare URI.
        if (videos != null && videos.size() > 0) {
            videoView.setImageURI(videos.get(0));
        }
        downButton.setOnClickListener(v -> {
            checkPermissionThenDownload();
        });

    }

    @Override
    public Intent getResultIntent() {
        // Only a confirmed deletion yields a result, carrying is_changed set to true; otherwise
        // null is returned.
        if (changed) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("is_changed", true);
            return resultIntent;
        }
        return null;
    }

    /**
     * On API 23 and above, both storage permissions must be granted; if either is missing, both
     * are requested with code 0 and nothing downloads on that tap.
     */
    private void checkPermissionThenDownload() {
        /*
          检查权限
         */
        if (Build.VERSION.SDK_INT >= 23 &&
                (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            String[] PERMISSIONS = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            requestPermissions(PERMISSIONS, 0);
        } else {
            AppraisalVideoBean videoBean = videos.get(0);
            // A null bean or an empty URL skips the download; otherwise downloadVideo runs on an
            // io thread.
            if (null != videoBean && !TextUtils.isEmpty(videoBean.getVideo())) {
                disposables.add(Observable.just(videoBean)
                        .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .subscribe(appraisalVideoBean -> {
                            downloadVideo(appraisalVideoBean);
                        }));
            }
        }
    }

    /**
     * The file name is the last URL path segment, so ".../media/clip.mp4" is saved as "clip.mp4"
     * in a fixed folder under the external storage root; the task runs on a new thread, and its
     * callbacks post UI work to the main thread.
     */
    private void downloadVideo(AppraisalVideoBean videoBean) {
        Scheduler scheduler = io.reactivex.rxjava3.schedulers.Schedulers.newThread();
        String url = videoBean.getVideo();
        String path = url.substring(url.lastIndexOf('/') + 1);
        File downloadFile = new File(Environment.getExternalStorageDirectory(), "小约定");
        File file = new File(downloadFile, path);
        OssDownloadTask task = new OssDownloadTask(url, file);
        disposables.add(HttpTool.just(scheduler, task, new OnProgressListener() {
            // The percent shown is downloadedSize / totalSize * 100, so 2.5 MB of 10 MB gives 25.
            public long totalSize;
            public long downloadedSize;

            @Override
            public void onProgressChanged(long l) {
                disposables.add(Observable.just(l)
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            if (progressDialog != null) {
                                downloadedSize += aLong;
                                float percent = downloadedSize / (float) totalSize * 100;
                                progressDialog.setProgress((int) percent);
                            }
                        }));

            }

            @Override
            public void onStart(long l) {
                totalSize = l;
                disposables.add(Observable.just(totalSize)
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            progressDialog = new ProgressLoadingDialog(context);
                            progressDialog.show();
                        }));
            }
        }).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            // Result code 1 counts as success and the file is broadcast to the
                            // media scanner; any other code or an error shows a failure toast, and
                            // every path dismisses the dialog if there is one.
                            if (result.data().getResult() == 1) {
                                UIToast.show(getContext(), "保存到相册");
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
                            } else {
                                UIToast.show(getContext(), "下载失败");
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            UIToast.show(getContext(), "下载失败");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }));
    }

    /**
     * Packs the mode and the list into arguments, which onCreate reads back.
     */
    public static BigVideoFragment newInstance(boolean edit, ArrayList<AppraisalVideoBean> video) {
        BigVideoFragment fragment = new BigVideoFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_EDITABLE, edit);
        args.putParcelableArrayList(EXTRA_VIDEOS, video);
        fragment.setArguments(args);
        return fragment;
    }
}
