/*
 * Full-screen viewer for pictures or videos passed in the intent. When "images" is present it
 * hosts a picture fragment at the given position; otherwise it hosts a video fragment for
 * "videos". Shared-element transitions scale between center-crop and fit-center on entry and
 * return. Each exit sets the fragment's result intent with RESULT_OK. When the fragment reports
 * changes, it closes with a fade instead of the shared-element return.
 */
package com.zendemex.doctor.video.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.zendemex.doctor.R;
import com.zendemex.doctor.base.IActivity;
import com.zendemex.doctor.ui.circle.media.BigMediaFragment;
import com.zendemex.doctor.ui.circle.media.BigPictureFragment;
import com.zendemex.doctor.ui.circle.media.BigVideoFragment;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.DraweeTransition;

import java.util.ArrayList;

/**
 * 大图，视频播放Activity
 */
public class MediaDetailsActivity extends IActivity {

    /**
     * Stays null when neither extra is present; then no result is set on exit.
     */
    public BigMediaFragment mediaFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_details;
    }

    @Override
    public void loadData() {

    }

    @Override
    public boolean onInitData() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // Entry scales from a cropped thumbnail to the whole image, and return reverses it.
        getWindow().setSharedElementEnterTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER));
        getWindow().setSharedElementReturnTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInitView() {
        // Defaults to false and is passed to whichever fragment is created.
        boolean editable = getIntent().getBooleanExtra("editable", false);
        ArrayList images = getIntent().getParcelableArrayListExtra("images");
        if (images != null) {
            int position;
            // Starting picture index, defaulting to the first.
            position = getIntent().getIntExtra("position", 0);
            mediaFragment = BigPictureFragment.newInstance(editable, images, position);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_container, mediaFragment)
                    .commitNow();
        } else {
            ArrayList videos = getIntent().getParcelableArrayListExtra("videos");
            if (videos != null) {
                mediaFragment = BigVideoFragment.newInstance(editable, videos);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.layout_container, mediaFragment)
                        .commitNow();
            }
        }
    }

    @Override
    public void doSelfConfig() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Marshmallow and later also get dark status bar icons; both branches draw under a
        // transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onRequestData() {

    }

    @Override
    public void onSetListener() {

    }

    @Override
    public void finishAfterTransition() {
        if (mediaFragment != null)
        {
            // The result is set before the return transition starts.
            setResult(Activity.RESULT_OK,mediaFragment.getResultIntent());
        }
        super.finishAfterTransition();
    }

    @Override
    public void finish() {
        if (mediaFragment != null)
        {
            setResult(Activity.RESULT_OK,mediaFragment.getResultIntent());
        }
        super.finish();
        // Replaces the default close animation with a fade.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    @Override
    public void onBackPressed() {
        // Back and the close button make the same choice: a fade when something changed, otherwise
        // the shared-element return.
        if (mediaFragment != null && mediaFragment.isChanged()) {
            finish();
        } else {
            finishAfterTransition();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            if (mediaFragment != null && mediaFragment.isChanged()) {
                finish();
            } else {
                finishAfterTransition();
            }
        }
    }

    @Override
    public void onFindView() {

    }
}
