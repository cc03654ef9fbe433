package com.zendemex.doctor.bean;

import com.zendemex.doctor.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.card.factory.AppPrefs;

/**
 * Keeps the area dictionary (province/city/district JSON) the remote config points to: the JSON in
 * a file, its version (the query of its url) in preferences.
 */
public class AnalysisUtil {

    private static final String KEY_VERSION = "area_dict_version";
    private static final String FILE_NAME = "area_dict.json";
    private static final AnalysisUtil INSTANCE = new AnalysisUtil();

    public static AnalysisUtil get() {
        return INSTANCE;
    }

    public boolean checkUpVersion(String version) {
        return version != null && !version.equals(AppPrefs.getValue(null, KEY_VERSION, ""));
    }

    public void putVersion(String version) {
        AppPrefs.putValue(null, KEY_VERSION, version == null ? "" : version);
    }

    public void initJson(String json) {
        File file = new File(MyApplication.getAppInstance().getFilesDir(), FILE_NAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
