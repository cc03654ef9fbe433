// Stand-in for the Matisse library, which no registry serves: the pick options; the system picker draws its own screen, so the look options (theme, scale, counting, orientation) have no effect here.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.utils.MediaStoreCompat;

import java.util.Set;

public final class SelectionCreator {
    private final Activity activity;
    private final Set<MimeType> types;
    private int maxImages = 1;
    private int maxVideos = 1;
    private boolean capture;
    private CaptureStrategy captureStrategy;

    SelectionCreator(Activity activity, Set<MimeType> types) {
        this.activity = activity;
        this.types = types;
    }

    public SelectionCreator showSingleMediaType(boolean single) {
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    /**
     * Caps images and videos apart, so 3 lets through 3 images and 3 videos, while Matisse treats
     * this as one limit over all picked items.
     */
    public SelectionCreator maxSelectable(int max) {
        maxImages = max;
        maxVideos = max;
        return this;
    }

    public SelectionCreator maxSelectablePerMediaType(int maxImages, int maxVideos) {
        this.maxImages = maxImages;
        this.maxVideos = maxVideos;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        captureStrategy = strategy;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public void forResult(int requestCode) {
        String[] mimeTypes = new String[types.size()];
        boolean images = true, videos = true;
        int i = 0;
        for (MimeType t : types) {
            mimeTypes[i++] = t.toString();
            images &= t.toString().startsWith("image/");
            videos &= t.toString().startsWith("video/");
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(mimeTypes.length == 1 ? mimeTypes[0] : images ? "image/*" : videos ? "video/*" : "*/*");
        pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxImages > 1 || maxVideos > 1);
        Matisse.maxImages = maxImages;
        Matisse.maxVideos = maxVideos;
        Matisse.captureUri = null;
        Matisse.capturePath = null;
        Intent launch = pick;
        // Without a capture strategy the camera is quietly left out here, whereas Matisse's own
        // screen throws when capture is on and no strategy is set.
        if (capture && captureStrategy != null) {
            MediaStoreCompat camera = new MediaStoreCompat(activity);
            camera.setCaptureStrategy(captureStrategy);
            Intent shoot = camera.prepareCaptureIntent(activity);
            if (shoot != null) {
                Matisse.captureUri = camera.getCurrentPhotoUri();
                Matisse.capturePath = camera.getCurrentPhotoPath();
                launch = Intent.createChooser(pick, null);
                launch.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{shoot});
            }
        }
        activity.startActivityForResult(launch, requestCode);
    }
}
