/*
 * Shows a swipeable, zoomable gallery of AppraisalImageBean images inside a drag-to-close frame,
 * with a page counter, dot indicators, and either a delete action (editable) or a save-to-storage
 * action. Arguments from newInstance are read in onCreate, and the base fragment's onFindView,
 * onInitView, onRequestData and onSetListener hooks wire up the pager, dots and buttons. imageList
 * is shared by the adapter, the counter, deletion and the result intent, so a deletion changes it
 * in place and getResultIntent returns the trimmed list. Downloads run off the main thread and
 * report progress to a dialog on the main thread.
 */
package com.zendemex.doctor.ui.circle.media;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dubmic.basic.anim.AnimUtil;
import com.dubmic.basic.anim.AnimatorListener;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.OnProgressListener;
import com.dubmic.basic.http.OssDownloadTask;
import com.dubmic.basic.utils.ThreadOffice;
import com.dubmic.basic.view.UIToast;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zendemex.base.view.ImageButton;
import com.zendemex.base.view.dialog.UIAlert;
import com.zendemex.doctor.R;
import com.zendemex.doctor.bean.AppraisalImageBean;
import com.zendemex.doctor.bean.event.ImEvent;
import com.zendemex.doctor.video.activity.MediaDetailsActivity;
import com.zendemex.doctor.widget.DragClosePictureFrameLayout;
import com.zendemex.doctor.widget.MultiTouchViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import app.consult.prefs.LogUtil;
import com.zendemex.base.widget.dialog.DialogUtils2;
import com.zendemex.base.view.dialog.StyledText;
import app.card.factory.ActivityTaskManager;
import app.consult.dialog.ProgressLoadingDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.relex.photodraweeview.PhotoDraweeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 图片预览界面
 */
public class BigPictureFragment extends BigMediaFragment {

    /**
     * Argument keys; KEY_POSITION and KEY_IMAGES are also used as result-intent extras, and
     * KEY_IMAGES doubles as the shared-element name.
     */
    public static final String KEY_EDITABLE = "editable";
    public static final String KEY_IMAGES = "images";
    public static final String KEY_POSITION = "position";

    public View headerContainer;
    public TextView titleView;
    public DragClosePictureFrameLayout dragCloseLayout;
    public MultiTouchViewPager viewPager;
    public LinearLayout pointLayout;
    public PhotoPagerAdapter pagerAdapter;
    //图片集
    public ArrayList<AppraisalImageBean> imageList;
    //当前图片所在位置
    public int position;
    /**
     * In edit mode the delete button shows, the save button is hidden, and taps toggle the header
     * instead of closing the page.
     */
    public boolean editable;
    /**
     * Set after any deletion; it decides whether the result intent carries the list and whether
     * closing skips the shared-element transition.
     */
    public boolean changed = false;
    public ImageButton downButton;
    /**
     * Created on the main thread once a download reports its length, and dismissed when that
     * download succeeds or fails.
     */
    public ProgressLoadingDialog progressDialog;
    /**
     * Back prompt from showBackDialog, kept so it can be dismissed on page change or in onDestroy.
     */
    public Dialog dialog;
    /**
     * Source path from the latest ImEvent with status 294; showing a page whose source equals it
     * opens the back prompt.
     */
    public String currentUrl = "";

    @Override
    public int getLayoutId() {
        // Overrides BigMediaFragment's lookup, so onCreateView is never consulted for this page.
        return R.layout.fragment_big_picture;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments imageList stays null, position stays 0 and editable stays false.
        if (getArguments() != null) {
            imageList = getArguments().getParcelableArrayList(KEY_IMAGES);
            //总显示的位置
            position = getArguments().getInt(KEY_POSITION, 0);
            editable = getArguments().getBoolean(KEY_EDITABLE, false);
        }
    }

    @Override
    public void onCreateOnce() {
        pagerAdapter = new PhotoPagerAdapter();

        // Pairs with the unregister call in onDestroy, so ImEvent delivery lasts for the
        // fragment's life rather than its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onFindView(@NonNull View view) {
        dragCloseLayout = view.findViewById(R.id.root);
        pointLayout = view.findViewById(R.id.layout_point);
        headerContainer = view.findViewById(R.id.navigation_header_container);
        titleView = view.findViewById(R.id.tv_title);
        viewPager = view.findViewById(R.id.view_pager);
        downButton = view.findViewById(R.id.ivb_down);
    }

    @Override
    public void onInitView(@NonNull View view) {
        // Edit mode shows delete and hides save; view mode hides the whole header instead.
        if (editable) {
            view.findViewById(R.id.ivb_delete).setVisibility(View.VISIBLE);
            downButton.setVisibility(View.INVISIBLE);
        } else {
            headerContainer.setVisibility(View.INVISIBLE);
        }
        viewPager.setAdapter(pagerAdapter);
        // The pager already starts at 0, so it only jumps for a positive index, without animation,
        // so the page opens directly on the chosen image.
        if (position > 0) {
            viewPager.setCurrentItem(position, false);
        }

        // One dot is added per image in list order, so dot i matches page i; the dot at the start
        // position begins selected. Padding is in raw pixels.
        if (imageList != null) {
            for (int i = 0; i < imageList.size(); i++) {
                ImageView pointView = new ImageView(getContext());
                pointView.setPadding(5, 0, 5, 0);
                pointView.setImageResource(R.drawable.icon_page_indicator);
                if (position == i) {
                    pointView.setSelected(true);
                }
                pointLayout.addView(pointView);
            }
        }
    }

    @Override
    public void onRequestData(boolean pageIsReady) {
        updateCounter();
        // Prefetching runs only when the start position lies inside the list; for example,
        // position 5 with 3 images skips it.
        if (imageList != null && position > -1 && position < imageList.size()) {
            disposables.add(
                    Observable.fromIterable(imageList)
                            .observeOn(Schedulers.from(ThreadOffice.getDefault()))
                            .subscribe((Consumer<AppraisalImageBean>) bean -> {
                                // Per item, entries with no small URL, local paths that do not
                                // start with http, or a detached fragment are skipped; the rest
                                // are pushed to Fresco's disk cache on the ThreadOffice pool.
                                if (bean.getImage() == null
                                        || bean.getImage().getS() == null) {
                                    return;
                                }
                                String url = bean.getImage().getS();
                                if (!url.startsWith("http")) {
                                    return;
                                }
                                if (getContext() == null) {
                                    return;
                                }
                                ImageRequest request = ImageRequest.fromUri(url);
                                Fresco.getImagePipeline().prefetchToDiskCache(request, getActivity().getApplicationContext());
                            }, Throwable::printStackTrace)
            );
        }
    }

    @Override
    public void onSetListener(@NonNull View view) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the previously selected page, starting from the opening position, so only
            // its dot is deselected; the position parameters below shadow the fragment field.
            public int currentPosition = position;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateCounter();
                View oldPointView = pointLayout.getChildAt(currentPosition);
                if (oldPointView != null) {
                    oldPointView.setSelected(false);
                }
                View pointView = pointLayout.getChildAt(position);
                if (pointView != null) {
                    pointView.setSelected(true);
                }
                currentPosition = position;
                // If the newly shown image is the one named by the last 294 event, the back prompt
                // opens; otherwise any open prompt is closed.
                if (currentUrl.equals(imageList.get(position).getSource())) {
                    showBackDialog();
                } else if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dragCloseLayout.setOnEventListener(new DragClosePictureFrameLayout.OnEventListener() {
            @Override
            public void onDragStart() {
                // The header is faded only in edit mode, since in view mode it is already
                // invisible.
                if (editable) {
                    hideNavigation();
                }
            }

            @Override
            public void onCancel() {
                if (editable) {
                    showNavigation();
                }
            }

            @Override
            public void onClose() {
                // After a deletion the activity finishes plainly; otherwise it runs the reverse
                // shared-element transition back to the caller.
                if (changed) {
                    finishActivity();
                } else {
                    finishActivityWithTransition();
                }
            }
        });
        view.findViewById(R.id.ivb_delete).setOnClickListener(v -> {
            UIAlert.Builder builder = new UIAlert.Builder(getActivity());
            builder.setTitle(new StyledText("确定要删除这张照片吗？", false, 18, Color.BLACK));
            builder.setNegativeButton(new StyledText("取消"));
            // Deletion runs only from the confirm button, after that alert is dismissed.
            builder.setPositiveButton(new StyledText("删除", false, Color.RED), (dialog, which) -> {
                dialog.dismiss();
                deleteCurrentImage();
            });
            UIAlert dialog = builder.create();
            dialog.show();
        });
        if (getActivity() != null) {
            ActivityCompat.setEnterSharedElementCallback(getActivity(), new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Maps every shared element to the pager under KEY_IMAGES, so the enter
                    // transition lands on the pager whatever names the caller passed.
                    sharedElements.clear();
                    sharedElements.put(KEY_IMAGES, viewPager);
                }
            });
        }
        downButton.setOnClickListener(v -> saveCurrentImage());
    }

    private void saveCurrentImage() {
        // On API 23 and above both storage permissions must be granted; if either is missing, both
        // are requested and this tap saves nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                return;
            }
        }
        // The item on screen is saved only if it has a source path; the download starts from the
        // io scheduler.
        AppraisalImageBean bean = imageList.get(viewPager.getCurrentItem());
        if (bean != null && !TextUtils.isEmpty(bean.getSource())) {
            disposables.add(
                    Observable.just(bean)
                            .observeOn(Schedulers.io())
                            .subscribe(this::downloadImage)
            );

        }
    }

    private void showNavigation() {
        // Showing sets the header visible at the start of the fade and hiding sets it invisible at
        // the end, so the header stays visible during both fades.
        ObjectAnimator animator = AnimUtil.alpha(headerContainer, 300, 0, 1);
        animator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                headerContainer.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    private void hideNavigation() {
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
     * 刷新页签
     */
    private void updateCounter() {
        int itemPosition = viewPager.getCurrentItem();
        // Shows a 1-based counter; for example, item 0 of 5 images reads "1/5", and with no list
        // the total reads 0.
        titleView.setText(String.format(Locale.CHINA, "%d/%d", itemPosition + 1, imageList != null ? imageList.size() : 0));
    }

    /**
     * 删除当前的图片
     */
    private void deleteCurrentImage() {
        if (imageList == null) {
            UIToast.show(getActivity(), "系统错误了");
            return;
        }
        int currentIndex = viewPager.getCurrentItem();
        // Guards the index against a pager that is out of step with the list before anything is
        // removed.
        if (currentIndex < 0 || currentIndex >= imageList.size()) {
            UIToast.show(getActivity(), "系统故障");
            return;
        }
        // The list entry and its dot are removed together; because getItemPosition returns
        // POSITION_NONE, notifyDataSetChanged rebuilds every page, so none keeps showing a removed
        // image.
        imageList.remove(currentIndex);
        if (currentIndex < pointLayout.getChildCount()) {
            pointLayout.removeViewAt(currentIndex);
        }
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(viewPager.getCurrentItem());
        // Dot selection is recomputed from the pager rather than patched, because the removal
        // shifts the index of every later dot.
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            pointLayout.getChildAt(i).setSelected(i == viewPager.getCurrentItem());
        }
        changed = true;
        // Deleting the last image closes the activity at once, before the counter refresh is
        // scheduled.
        if (imageList.size() == 0) {
            finishActivity();
            return;
        }
        // The counter refresh runs 500 ms later on the main thread and is tracked in disposables
        // with the other tasks.
        disposables.add(
                Observable.timer(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(l -> updateCounter(), Throwable::printStackTrace)
        );
    }

    /**
     * 获取传递给调用方的数据。
     */
    @Override
    public Intent getResultIntent() {
        Intent intent = new Intent();
        // The current index is always returned; is_changed and the full list are added only after
        // a deletion.
        intent.putExtra(KEY_POSITION, viewPager.getCurrentItem());
        if (changed) {
            intent.putExtra("is_changed", true);
            intent.putExtra(KEY_IMAGES, imageList);
        }
        return intent;
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    public static BigPictureFragment newInstance(boolean editable, ArrayList<AppraisalImageBean> images, int position) {
        BigPictureFragment fragment = new BigPictureFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_EDITABLE, editable);
        args.putParcelableArrayList(KEY_IMAGES, images);
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            // Drops the shared-element callback, which refers to viewPager, once the view is
            // destroyed.
            ActivityCompat.setEnterSharedElementCallback(getActivity(), null);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedEvent(ImEvent event) {
        // Only status 294 is handled; the event object is taken as a source path, and the prompt
        // opens at once if it matches the image on screen.
        if (event.status == 294) {
            currentUrl = (String) event.object;
            LogUtil.e("debug--", "imgUrl  " + currentUrl);
            LogUtil.e("debug--", "fileUrl  " + imageList.get(viewPager.getCurrentItem()).getSource());
            if (currentUrl.equals(imageList.get(viewPager.getCurrentItem()).getSource())) {
                showBackDialog();
            }
        }
    }

    private void showBackDialog() {
        // The prompt is built on the top activity from ActivityTaskManager; its right button
        // dismisses it, calls onBackPressed when the host is MediaDetailsActivity, and clears the
        // field.
        dialog = DialogUtils2.createDialog(ActivityTaskManager.Companion.getInstance().getTopActivity(), R.layout.dialog_notitle_layout, (view, dialog1) -> view.findViewById(R.id.btn_right).setOnClickListener(view1 -> {
            dialog1.dismiss();
            if (activity instanceof MediaDetailsActivity) {
                activity.onBackPressed();
            }
            dialog = null;
        }), false, false);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Unregisters before anything else so no further events reach this fragment; any open
        // prompt is then dismissed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void downloadImage(AppraisalImageBean bean) {
        String downPath = bean.getSource();
        // The file name is the text after the last '/', for example "x/y/a.jpg" gives "a.jpg";
        // with no slash, lastIndexOf returns -1, so the whole path is used.
        String fileName = downPath.substring(downPath.lastIndexOf('/') + 1);
        // The file is written into a fixed folder under the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(), "小约定");
        File downFile = new File(file, fileName);
        OssDownloadTask downloadTask = new OssDownloadTask(downPath, downFile);
        disposables.add(
                HttpTool.just(Schedulers.newThread(), downloadTask, new OnProgressListener() {
                    //累计进度
                    private long currentProgress;
                    // Length passed to onStart, used as the denominator for the percentage.
                    private long total;

                    @Override
                    public void onProgressChanged(long progress) {
                        disposables.add(
                                Observable.just(progress)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(process -> {
                                            if (progressDialog != null) {
                                                // Progress values are summed on the main thread and
                                                // shown as a percentage of the onStart length; for
                                                // example, 50 received out of 200 shows 25.
                                                currentProgress += process;
                                                float progress1 = ((float) currentProgress / total) * 100;
                                                progressDialog.setProgress((int) progress1);
                                            }
                                        })
                        );
                    }

                    @Override
                    public void onStart(long len) {
                        this.total = len;
                        disposables.add(
                                Observable.just(total)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(aLong -> {
                                            // The dialog appears only after the length is known,
                                            // so progress updates that arrive earlier find no
                                            // dialog and are not counted.
                                            progressDialog = new ProgressLoadingDialog(BigPictureFragment.this.getActivity());
                                            progressDialog.show();
                                        })
                        );
                    }
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            // A result of 1 counts as saved; the media-scanner broadcast with a
                            // file URI lets gallery apps find the new file.
                            if (response.data().getResult() == 1) {
                                UIToast.show(getContext(), "保存到相册");
                                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + downFile)));
                            } else {
                                UIToast.show(getContext(), "下载失败");
                            }
                            // The dialog is dismissed on both outcomes, and on error as well.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            UIToast.show(getContext(), "下载失败");
                        })
        );
    }

    @Override
    public void onInitData(@NonNull View view) {

    }

    /**
     * 轮播图
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The page count follows imageList, so removals show up after notifyDataSetChanged.
            return imageList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoDraweeView photoView = new PhotoDraweeView(container.getContext());

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            AppraisalImageBean imageInfo = imageList.get(position);

            // When image info exists, the large URL is the main image and the small one is set
            // below as the low-res placeholder; otherwise the source path is used alone. Paths not
            // starting with http load as local files.
            if (imageInfo.getImage() != null) {
                String path = imageInfo.getImage().getB();
                if (path.startsWith("http")) {
                    builder.setUri(Uri.parse(path));
                } else {
                    builder.setUri(Uri.fromFile(new File(path)));
                }
            } else {
                if (imageInfo.getSource().startsWith("http")) {
                    builder.setUri(Uri.parse(imageInfo.getSource()));
                } else {
                    builder.setUri(Uri.fromFile(new File(imageInfo.getSource())));
                }
            }
            // Passing the view's existing controller lets Fresco reuse it instead of building a
            // new one from scratch.
            builder.setOldController(photoView.getController());
            builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    if (imageInfo == null) {
                        return;
                    }
                    // Once the image is decoded, the view gets its real size so zoom and fit use
                    // the correct aspect ratio.
                    photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            });

            if (imageInfo.getImage() != null) {
                builder.setLowResImageRequest(ImageRequest.fromUri(imageInfo.getImage().getS()));
            }
            photoView.setController(builder.build());
            // A fade duration of 0 makes the swap from placeholder to full image instant.
            photoView.getHierarchy().setFadeDuration(0);
            photoView.setOnViewTapListener((view, x, y) -> {
                //编辑模式才可以编辑
                if (!editable) {
                    finishActivityWithTransition();
                    return;
                }
                if (headerContainer.getVisibility() == View.VISIBLE) {
                    hideNavigation();
                } else {
                    showNavigation();
                }
            });

            try {
                // If adding the view throws, the error is only logged and the view is still
                // returned to the pager.
                container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return photoView;
        }
    }

}
