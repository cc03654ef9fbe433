package app.consult.prefs;

import android.content.Context;

import com.dubmic.basic.cache.UserDefaults;

import java.io.File;

/**
 * First step of the application: stored values and the folders of the cache and downloaded resources.
 */
public class AppSetup {
    public static void init(Context context) {
        UserDefaults.init(context);
        DisplayConfig config = DisplayConfig.getInstance();
        config.cachePath = new File(context.getCacheDir(), "audio").getAbsolutePath();
        File resources = context.getExternalFilesDir("cacheDownload");
        if (resources == null) {
            resources = new File(context.getFilesDir(), "cacheDownload");
        }
        config.resourcePath = resources.getAbsolutePath() + File.separator;
    }
}
