package app.consult.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files, scaled down by powers of two so that no side exceeds 2048 pixels.
 */
public class BitmapUtils {
    private static final int MAX_SIDE = 2048;

    public static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
