package app.consult.prefs;

import android.net.Uri;
import android.text.TextUtils;

import com.dubmic.basic.utils.MD5;

/**
 * File names for cached downloads.
 */
public class FileNameUtils {
    /**
     * The MD5 of the URL with the extension of its path, so one URL always gives one name.
     */
    public static String fromUrl(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String ext = dot < 0 || path.length() - dot > 6 ? "" : path.substring(dot);
        return MD5.encode(url) + (TextUtils.isEmpty(ext) ? "" : ext);
    }
}
