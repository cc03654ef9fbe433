/*
 * Collects a problem description, an optional contact and at most one image, then sends them as a
 * feedback request. Image picking goes through Matisse once camera and storage permissions are
 * granted; onActivityResult shows the first chosen path, and the delete button clears it. On save,
 * submitFeedback shows a loading dialog and uploads the image first when one is set. It then
 * builds FeedbackRequest from the link plus the problemDesc and contactInfo values read in
 * onClick. Network work runs on ThreadOffice's default executor and results come back on the main
 * thread, where the screen closes after the feedback request succeeds or fails.
 */
package com.zendemex.doctor.ui.me;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.RequestActuator;
import com.dubmic.basic.http.Result;
import com.dubmic.basic.http.SimpleFunction;
import com.dubmic.basic.http.SimpleResponse;
import com.dubmic.basic.http.internal.InternalUploadActuator;
import com.dubmic.basic.http.internal.InternalUploadTask;
import com.dubmic.basic.http.internal.ResultSubscribe;
import com.dubmic.basic.http.oss.OssBean;
import com.dubmic.basic.rxjava.EmptyOptional;
import com.dubmic.basic.utils.ThreadOffice;
import com.dubmic.basic.view.UIToast;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zendemex.base.BaseActivity;
import com.zendemex.doctor.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import common.app.module.profile.FeedbackRequest;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    public ImageView addImageButton;
    public SimpleDraweeView imagePreview;
    public ImageView deleteImageButton;
    public EditText problemEdit;
    public EditText contactEdit;
    public String problemDesc;
    public String contactInfo;
    /**
     * Local path of the chosen image; null or empty means nothing is uploaded.
     */
    public String imagePath;

    public static final int PERMISSION_REQUEST_CODE6 = 7;
    public static final int REQUEST_CODE_PICK_IMAGE = 8;

    /**
     * Both static helpers close the loading dialog that submitFeedback opens. This one runs when
     * the image upload reports failure; the other runs when the feedback request completes.
     */
    private static void restoreAfterUploadError(FeedBackActivity activity) {
        activity.dismissLoadingDialog();
    }


    private static void restoreAfterSubmit(FeedBackActivity activity) {
        activity.dismissLoadingDialog();
    }


    @Override
    public void onFindView() {
        problemEdit = findViewById(R.id.edit_problem);
        addImageButton = findViewById(R.id.iv_select);
        imagePreview = findViewById(R.id.iv_result);
        deleteImageButton = findViewById(R.id.iv_delete);
        contactEdit = findViewById(R.id.et_contact);
    }

    @Override
    public void initView() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public boolean onInitData() {
        return true;
    }

    @Override
    public void onInitView() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, as when picking is cancelled, leaves the current image as it is.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            List<String> pathList = Matisse.obtainPathResult(data);
            // chooseImage allows only one selection, so only the first path is used.
            if (pathList != null && pathList.size() > 0) {
                showSelectedImage(pathList.get(0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zendemex.doctor.health_ui.R.id.btn_back:
                finish();
                break;
            case com.zendemex.doctor.health_ui.R.id.btn_save:
                problemDesc = problemEdit.getText().toString();
                contactInfo = contactEdit.getText().toString();
                // The contact may be empty; only the description is required.
                if (TextUtils.isEmpty(problemDesc)) {
                    UIToast.show(this, "请填写问题描述");
                    return;
                }
                submitFeedback();
                break;
            case R.id.iv_select:
                chooseImage();
                break;
            case R.id.iv_delete:
                // Resetting imagePath to an empty string makes submitFeedback skip the upload.
                imagePath = "";
                imagePreview.setImageURI("");
                imagePreview.setVisibility(View.INVISIBLE);
                deleteImageButton.setVisibility(View.INVISIBLE);
                addImageButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE6) {
            // Exactly two results are expected, matching the two permissions requested in
            // chooseImage.
            if (grantResults.length != 2) {
                UIToast.show(this, "请开启所需权限");
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                chooseImage();
            } else {
                UIToast.show(this, "请开启所需权限");
            }
        }
    }

    @Override
    public void onRequestData() {

    }

    @Override
    public void onSetListener() {
        addImageButton.setOnClickListener(this);
        deleteImageButton.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    private void showSelectedImage(String path) {
        this.imagePath = path;
        addImageButton.setVisibility(View.INVISIBLE);
        imagePreview.setImageURI("file://" + path);
        imagePreview.setVisibility(View.VISIBLE);
        deleteImageButton.setVisibility(View.VISIBLE);
    }

    private Observable<Result<ResponseBean<OssBean>>> uploadImage(String path) {
        // The upload task is built on the caller's thread, then executed on ThreadOffice's default
        // executor by RequestActuator.
        return Observable.just(new InternalUploadTask("40001", new File(path)))
                .observeOn(Schedulers.from(ThreadOffice.getDefault()))
                .map(new RequestActuator())
                .map(new InternalUploadActuator(null));
    }

    private void chooseImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE6);
                return;
            }
        }
        // Allows only JPEG and PNG, one item, with camera capture. Captured photos are shared
        // through a FileProvider whose authority is the package name plus ".file.provider", so the
        // manifest's provider must declare that exact authority.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .showSingleMediaType(true)
                .countable(false)
                .maxSelectable(1)
                .capture(true)
                .captureStrategy(new CaptureStrategy(false, getPackageName() + ".file.provider"))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_White)
                .forResult(REQUEST_CODE_PICK_IMAGE);
    }

    private void submitFeedback() {
        showLoadingDialog();
        Observable<EmptyOptional<String>> rxObservable;
        // Without an image, the chain starts from an optional built from null, and get() on it
        // supplies the image argument of FeedbackRequest.
        if (TextUtils.isEmpty(imagePath)) {
            rxObservable = Observable.just(new EmptyOptional<>(null));
        } else {
            rxObservable = uploadImage(imagePath).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .map(new SimpleFunction<Result<ResponseBean<OssBean>>, EmptyOptional<String>>(null) {
                        @Override
                        public EmptyOptional<String> apply(Result<ResponseBean<OssBean>> t) throws Throwable {
                            // Missing data or a result other than 1 counts as failure: the dialog
                            // is closed, the server message or a fallback text is shown, and an
                            // optional built from null is returned.
                            if (t.data() == null || t.data().getResult() != 1) {
                                restoreAfterUploadError(FeedBackActivity.this);
                                UIToast.show(FeedBackActivity.this, t.data() != null ? t.data().getMsg() : "图片上传失败");
                                return new EmptyOptional<>(null);
                            }
                            return new EmptyOptional<>(t.data().getData().getLinkUrl());
                        }
                    })
                    .filter(avatarUrl -> !avatarUrl.isEmpty());
        }
        // The request is built and executed off the main thread, and its result is observed on the
        // main thread for the toast and finish.
        disposables.add(rxObservable
                .observeOn(Schedulers.from(ThreadOffice.getDefault()))
                .map(avatarUrl -> new FeedbackRequest(90000, "0", "0", problemDesc, avatarUrl.get(), contactInfo))
                .map(new RequestActuator())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscribe<>(new SimpleResponse<Object>() {


                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed submit closes the screen without a message.
                        finish();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        UIToast.show(FeedBackActivity.this, "反馈信息已发送");
                        finish();
                    }

                    @Override
                    public void onWillComplete(int code) {
                        // Closes the loading dialog that submitFeedback opened.
                        restoreAfterSubmit(FeedBackActivity.this);
                    }
                })));
    }
}
