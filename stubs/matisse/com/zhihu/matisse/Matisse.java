// Stand-in for the Matisse library, which no registry serves: picks media through the system picker (and camera), and reads the picked Uris and file paths back from the result Intent.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    static Context appContext;
    static int maxImages = Integer.MAX_VALUE;
    static int maxVideos = Integer.MAX_VALUE;
    static Uri captureUri;
    static String capturePath;
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> types) {
        return new SelectionCreator(activity, types);
    }

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty() && capturePath != null && new File(capturePath).length() > 0) uris.add(captureUri);
        List<Uri> kept = new ArrayList<>();
        int images = 0, videos = 0;
        for (Uri uri : uris) {
            String type = appContext == null ? null : appContext.getContentResolver().getType(uri);
            boolean video = type != null && type.startsWith("video/");
            // The system picker does not stop at the limits, so items past maxImages or maxVideos
            // are dropped here in pick order; Matisse's own grid stops the user at the limit
            // instead.
            if (video ? videos++ < maxVideos : images++ < maxImages) kept.add(uri);
        }
        return kept;
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            String path = path(uri);
            if (path != null) paths.add(path);
        }
        return paths;
    }

    private static String path(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (uri.equals(captureUri)) return capturePath;
        if (appContext == null) return null;
        ContentResolver resolver = appContext.getContentResolver();
        String name = "picked";
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int data = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0 && c.getString(data) != null && new File(c.getString(data)).canRead()) return c.getString(data);
                int display = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0 && c.getString(display) != null) name = new File(c.getString(display)).getName();
            }
        } catch (RuntimeException ignored) {
        }
        // With no readable file path, the content is copied under cache/matisse and that copy's
        // path is returned, where Matisse returns the media's own path.
        File dir = new File(appContext.getCacheDir(), "matisse");
        File out = new File(dir, System.currentTimeMillis() + "_" + name);
        if (!dir.exists() && !dir.mkdirs()) return null;
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
