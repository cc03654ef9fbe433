package com.dubmic.basic.utils;

import android.content.Context;

import java.io.File;

/** Files in the app's external cache folder. */
public class FileUtil {
    /** The file name in folder dir of the external cache, the folder created; null without external storage. */
    public File getExternalCacheFile(Context context, String dir, String name) {
        File cache = context.getExternalCacheDir();
        if (cache == null) return null;
        File folder = new File(cache, dir);
        if (!folder.exists() && !folder.mkdirs()) return null;
        return new File(folder, name);
    }
}
