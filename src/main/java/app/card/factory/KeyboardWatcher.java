/*
 * Detects the soft keyboard showing or hiding by checking the window's visible height on each
 * global layout pass. The first pass only records the height. Later passes report the keyboard
 * shown when the height drops by more than 200 px, or hidden when it rises by more, and then store
 * the new height; smaller changes are ignored and the old height is kept. watch registers a
 * listener but does not keep the watcher, so only a watcher the caller holds can be passed to
 * unwatch.
 */
package app.card.factory;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘事件监听
 */
public class KeyboardWatcher {

    public interface KeyboardListener {
        void onKeyboardHidden(int height);

        void onKeyboardShown(int height);
    }

    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public View decorView;
    public KeyboardListener listener;
    public int lastHeight; // 记录可见区域高度

    public KeyboardWatcher(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        // In a new object this field is still null, so the lambda is always created here.
        if (layoutListener == null) {
            layoutListener = () -> {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = rect.height();
                // A lastHeight of 0 means no baseline yet, so the first layout only sets one.
                if (lastHeight == 0) {
                    lastHeight = height;
                    return;
                }
                if (lastHeight == height) {
                    return;
                }
                // 根据两者的差值确定是输入法弹出还是收回
                if (lastHeight - height > 200) {
                    if (listener != null) {
                        listener.onKeyboardShown(lastHeight - height);
                    }
                    lastHeight = height;
                } else if (height - lastHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardHidden(height - lastHeight);
                    }
                    lastHeight = height;
                }
            };
        }
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void watch(Activity activity, KeyboardListener proxy) {
        new KeyboardWatcher(activity).setListener(proxy);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void unwatch(Activity activity, KeyboardListener proxy) {
        // Removes the layout listener only if the given proxy is the current listener.
        if (listener == proxy && layoutListener != null) {
            decorView = activity.getWindow().getDecorView();
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }


}
