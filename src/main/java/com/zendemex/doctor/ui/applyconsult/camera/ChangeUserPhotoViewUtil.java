/*
 * bind must run before show, since both fields stay null until then. show opens a dialog whose
 * first item starts a camera capture through MediaStoreCompat with REQUEST_CAPTURE. Its second
 * item opens Matisse's picker with REQUEST_PICK. Both answers come back to the activity's
 * onActivityResult under these codes, where a captured photo's location is read from
 * getMediaStoreCompat().
 */
package com.zendemex.doctor.ui.applyconsult.camera;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.zendemex.base.R;
import com.zendemex.base.view.dialog.StyledText;
import com.zendemex.base.view.dialog.UIAlertController;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.utils.MediaStoreCompat;

/**
 * Asks for a photo: taken with the camera (result 24, kept in getMediaStoreCompat()) or picked from the
 * album (result 23, Matisse).
 */
public class ChangeUserPhotoViewUtil {
    /**
     * The activity tells the two answers apart in onActivityResult by these codes.
     */
    public static final int REQUEST_PICK = 23, REQUEST_CAPTURE = 24;

    private Activity activity;
    private MediaStoreCompat mediaStoreCompat;

    public ChangeUserPhotoViewUtil bind(Activity activity) {
        this.activity = activity;
        mediaStoreCompat = new MediaStoreCompat(activity);
        // The captured photo is not public, and its uri comes from the authority packageName +
        // ".file.provider".
        mediaStoreCompat.setCaptureStrategy(new CaptureStrategy(false, activity.getPackageName() + ".file.provider"));
        return this;
    }

    public MediaStoreCompat getMediaStoreCompat() {
        return mediaStoreCompat;
    }

    public void show() {
        UIAlertController.Builder builder = new UIAlertController.Builder(activity);
        // The buttons read Cancel, then "Take one" and "Choose from album".
        builder.setNegativeButton(new StyledText("取消"));
        builder.setItems(new StyledText[]{new StyledText("拍一张"), new StyledText("从相册选择")});
        // i is the index in the items array: 0 is the camera and 1 the album.
        builder.setOnItemClickListener((dialogInterface, i) -> {
            if (i == 0) {
                mediaStoreCompat.dispatchCaptureIntent(activity, REQUEST_CAPTURE);
            } else if (i == 1) {
                // JPEG and PNG only, exactly one picture, portrait, thumbnails at 0.85 scale,
                // white theme.
                Matisse.from(activity)
                        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                        .showSingleMediaType(true)
                        .countable(false)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .theme(R.style.Matisse_White)
                        .forResult(REQUEST_PICK);
            }
        });
        // Calling show again builds a new dialog each time.
        builder.create().show();
    }
}
