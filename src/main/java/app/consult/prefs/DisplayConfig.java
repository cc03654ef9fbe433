package app.consult.prefs;

import android.content.res.Resources;

/**
 * Values of the running call (channel token, uid and room; the order and content it belongs to;
 * voice 0 / video 1 / none -1) and of the display (status bar height, cache and resource folders).
 */
public class DisplayConfig {
    private static DisplayConfig instance;

    public String token;
    public String uid;
    public String roomId;
    public String orderId;
    public String contentId;
    public int callMode = -1;
    public int statusBarHeight;
    public String cachePath;
    public String resourcePath;

    public static synchronized DisplayConfig getInstance() {
        if (instance == null) {
            instance = new DisplayConfig();
            Resources res = Resources.getSystem();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            instance.statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        }
        return instance;
    }

    /**
     * Forgets the channel of the call that ended, and that a call is on; the order and content ids stay until the next
     * call sets them.
     */
    public void reset() {
        callMode = -1;
        token = null;
        uid = null;
        roomId = null;
    }
}
