// Stand-in for the uCrop library, which no registry serves: there is no crop screen, so start() crops the centre of the source to the asked ratio at once, writes the destination, and hands the result to the activity's onActivityResult through a pending result (REQUEST_CROP, getOutput).
package com.yalantis.ucrop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.InputStream;
import java.io.OutputStream;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    private static final int MAX_SIDE = 2048;

    private final Uri source;
    private final Uri destination;
    private float ratioX;
    private float ratioY;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        ratioX = x;
        ratioY = y;
        return this;
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public void start(Activity activity) {
        Intent result = new Intent();
        int code;
        try {
            crop(activity.getContentResolver());
            // Only the output URI goes into the result intent, whereas the real uCrop also adds
            // the crop aspect ratio, the output width and height, and the crop offsets as extras,
            // so readers of those extras find them absent here.
            result.putExtra(EXTRA_OUTPUT_URI, destination);
            code = Activity.RESULT_OK;
        } catch (Exception e) {
            result.putExtra(EXTRA_ERROR, e);
            code = RESULT_ERROR;
        }
        int flags = PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        try {
            activity.createPendingResult(REQUEST_CROP, result, flags).send(code);
        } catch (PendingIntent.CanceledException ignored) {
        }
    }

    private void crop(ContentResolver resolver) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IllegalArgumentException("not an image: " + source);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MAX_SIDE * 2) opts.inSampleSize *= 2;
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        }
        if (bitmap == null) throw new IllegalArgumentException("cannot decode " + source);
        int rotation = 0;
        if (Build.VERSION.SDK_INT >= 24) {
            try (InputStream in = resolver.openInputStream(source)) {
                int o = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                rotation = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            }
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (rotation % 180 != 0) {
            int t = w;
            w = h;
            h = t;
        }
        int cw = w, ch = h;
        if (ratioX > 0 && ratioY > 0) {
            if (w * ratioY > h * ratioX) cw = Math.round(h * ratioX / ratioY);
            else ch = Math.round(w * ratioY / ratioX);
        }
        float scale = Math.min(1f, MAX_SIDE / (float) Math.max(cw, ch));
        Matrix m = new Matrix();
        m.postRotate(rotation);
        RectF rotated = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rotated);
        m.postTranslate(-rotated.left, -rotated.top);
        m.postTranslate(-(w - cw) / 2f, -(h - ch) / 2f);
        m.postScale(scale, scale);
        Bitmap out = Bitmap.createBitmap(Math.max(1, Math.round(cw * scale)), Math.max(1, Math.round(ch * scale)), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        bitmap.recycle();
        try (OutputStream os = resolver.openOutputStream(destination)) {
            if (os == null || !out.compress(Bitmap.CompressFormat.JPEG, 90, os)) throw new IllegalStateException("cannot write " + destination);
        } finally {
            out.recycle();
        }
    }
}
