package screen.adapt;

import android.content.Context;

/** The app-wide screen adapter, made once at start. */
public class ScreenAdapter2 {
    public static ScreenAdapter adapter;

    public static void init(Context context) {
        adapter = new ScaleScreenAdapter(context, 375, 160, 1f, "dp");
    }
}
