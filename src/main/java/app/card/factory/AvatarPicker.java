/*
 * Lets the user set an avatar by taking a photo or picking one from the gallery, then cropping it
 * to a square. bind must run first: it stores the activity and view and sets up the capture
 * helper. showPickDialog offers the two sources, and the host activity must forward its
 * onActivityResult calls here. A pick or a capture result starts a 1:1 UCrop into the external
 * cache dir. A successful crop is shown in the view and stored on the activity with avatarPending
 * set.
 */
package app.card.factory;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yalantis.ucrop.UCrop;
import com.zendemex.base.R;
import com.zendemex.base.view.dialog.UIAlertController;
import com.zendemex.doctor.ui.me.EditUserInfoActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.utils.MediaStoreCompat;

import java.io.File;
import java.util.List;

import com.zendemex.base.view.dialog.StyledText;

/**
 * 头像选择器
 */
public class AvatarPicker {

    public SimpleDraweeView avatarView;
    public MediaStoreCompat mediaStoreCompat;
    public Uri croppedUri;
    public String photoPath;
    public EditUserInfoActivity activity;

    /**
     * onActivityResult matches these codes; cropping comes back under UCrop's own REQUEST_CROP.
     */
    public static final int REQUEST_PICK = 23, REQUEST_CAPTURE = 24;

    /**
     * 从相册选择头像
     */
    private void pickFromAlbum() {
        // On API 23 and above, if either the camera or the storage permission is missing, both are
        // requested under code 123 and the picker does not open on this call.
        if (Build.VERSION.SDK_INT >= 23 && (activity.checkSelfPermission(Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED || activity.checkSelfPermission(Manifest.permission.
                READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.
                    READ_EXTERNAL_STORAGE}, 123);
        } else {
            // The picker allows one JPEG or PNG image and an in-picker capture that uses the same
            // provider authority as bind.
            Matisse.from(activity)
                    .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                    .showSingleMediaType(true) // 只显示一个媒体类型
                    .countable(false) // 不显示数量
                    .maxSelectable(1) // 最大选择图数量
                    .capture(true)
                    .captureStrategy(new CaptureStrategy(false,
                            activity.getPackageName() + ".file.provider"))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 竖屏，不允许旋转
                    .thumbnailScale(0.85f) // 图片缩放比
                    .theme(R.style.Matisse_White)
                    .forResult(REQUEST_PICK);
        }
    }

    /**
     * 拍照
     */
    private void capturePhoto() {
        // This needs bind to have created mediaStoreCompat, which keeps the capture URI that
        // onActivityResult later crops.
        mediaStoreCompat.dispatchCaptureIntent(activity, REQUEST_CAPTURE);
    }


    /**
     * Returns this so the caller can chain showPickDialog.
     */
    public AvatarPicker bind(EditUserInfoActivity activity, SimpleDraweeView avatarView) {
        this.activity = activity;
        this.avatarView = avatarView;
        mediaStoreCompat = new MediaStoreCompat(activity);
        mediaStoreCompat.setCaptureStrategy(new CaptureStrategy(false,
                activity.getPackageName() + ".file.provider"));
        return this;
    }

    public void showPickDialog() {
        UIAlertController.Builder builder = new UIAlertController.Builder(activity);
        builder.setNegativeButton(new StyledText("取消"));
        builder.setItems(new StyledText[]{
                new StyledText("拍一张"),
                new StyledText("从相册选择")
        });
        // Index 0 is the first item and captures; index 1 opens the album; any other index does
        // nothing.
        builder.setOnItemClickListener((dialogInterface, i) -> {
            if (i == 0) {
                capturePhoto();
            } else if (i == 1) {
                pickFromAlbum();
            }
        });
        builder.create().show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            // Only the first URI is used, matching maxSelectable(1).
            List<Uri> selectedUris = Matisse.obtainResult(data);
            if (selectedUris != null && selectedUris.size() > 0) {
                // A millisecond-timestamp name gives each crop its own output file.
                File tempFile = new File(activity.getExternalCacheDir(),
                        System.currentTimeMillis() + ".jpg");
                UCrop.of(selectedUris.get(0), Uri.fromFile(tempFile))
                        .withAspectRatio(1, 1)
                        .start(activity);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // A cancelled or failed crop leaves the view and the activity fields unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                croppedUri = UCrop.getOutput(data);

                avatarView.setImageURI(croppedUri);
                activity.avatarUri = croppedUri;
                // Tells the activity that a new avatar was chosen and not yet handled.
                activity.avatarPending = true;
            }
        } else if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK) {
            // Runs on a successful capture and crops the last capture URI from mediaStoreCompat.
            File tempFile = new File(activity.getExternalCacheDir(),
                    System.currentTimeMillis() + ".jpg");
            UCrop.of(mediaStoreCompat.getCurrentPhotoUri(), Uri.fromFile(tempFile))
                    .withAspectRatio(1, 1)
                    .start(activity);
        }
    }

}
