/*
 * Shows a customer-service web page in the inherited web screen and keeps its content sized around
 * the soft keyboard. On data init, the activity posts the intent's "message" extra to the server.
 * It uses a non-empty returned string as the page URL, and falls back to SERVICE_URL on an empty
 * reply or a failure; only then does it call onInitView and onRequestData. ContentLayoutHelper
 * listens for global layout passes on the first child of the window content. It rewrites that
 * view's layout height whenever the visible window bottom moves.
 */
package com.zendemex.doctor.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.utils.DeviceUtil;
import com.google.gson.reflect.TypeToken;
import com.zendemex.doctor.ui.WebActivity;

import com.zendemex.base.network.ApiTask;

import java.lang.reflect.Method;

public class CustomerActivity extends WebActivity {
    public static final String SERVICE_URL = "https://cschat-ccs.aliyun.com/index.htm?tntInstId=YOUR_TNT_INST_ID&scene=YOUR_SCENE_ID";
    /**
     * Intent extra that is posted with the URL request; it is null when the extra is absent.
     */
    public String message;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because the helper reads a child that must already be in
        // android.R.id.content.
        new ContentLayoutHelper(this).attach(this);
    }

    @Override
    public boolean onInitData() {
        message = getIntent().getStringExtra("message");
        // View setup and page loading are not started here; both wait for the URL request below to
        // answer.
        notifyGoBack();
        return true;
    }

    private void notifyGoBack() {
        InternalTask<ResponseBean<String>> task = new ApiTask<>("/pay/bank/getAccountMoneyDetail", new TypeToken<ResponseBean<String>>() {
        }.getType());
        task.addParams("message", message);
        // Both callbacks assign url before onInitView and onRequestData, so the inherited view
        // code sees a URL chosen by this request.
        disposables.add(HttpTool.start(task, new Response<String>() {
            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    url = s;
                } else {
                    url = SERVICE_URL;
                }
                onInitView();
                onRequestData();
            }

            @Override
            public void onFailure(int code, String msg) {
                url = SERVICE_URL;
                onInitView();
                onRequestData();
            }
        }));
    }

    public class ContentLayoutHelper {
        public View contentView;
        public int lastVisibleBottom;
        public ViewGroup.LayoutParams contentLayoutParams;

        public ContentLayoutHelper(Activity activity) {
            FrameLayout content = activity.findViewById(android.R.id.content);
            contentView = content.getChildAt(0);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustLayoutForKeyboard);
            contentLayoutParams = contentView.getLayoutParams();
        }

        public void attach(Activity activity) {
            new ContentLayoutHelper(activity);
        }

        private void adjustLayoutForKeyboard() {
            int visibleBottom = getVisibleBottom();
            // Skipping an unchanged bottom matters because requestLayout below causes another
            // global layout pass, which calls this method again.
            if (visibleBottom != lastVisibleBottom) {
                int rootHeight = contentView.getRootView().getHeight();
                // Example: a root height of 2000 and a visible bottom of 1200 give 800, which is
                // above 2000/4 = 500, so the content shrinks to 1200. A visible bottom of 1900
                // gives 100, which falls through to the navigation-bar branch or the full-height
                // branch.
                int keyboardHeight = rootHeight - visibleBottom;
                if (keyboardHeight > rootHeight / 4) {
                    // 如果高度差超过根视图的四分之一，说明键盘很可能已弹出
                    contentLayoutParams.height = rootHeight - keyboardHeight;
                } else if (!DeviceUtil.isFullScreen(CustomerActivity.this) && hasNavigationBar(CustomerActivity.this)) {
                    // When the keyboard is down on a non-fullscreen device that shows a navigation
                    // bar, the bar's height is taken off the root height.
                    contentLayoutParams.height = rootHeight - getNavigationBarHeight(CustomerActivity.this);
                } else {
                    // 否则键盘可能已关闭或处于初始状态
                    contentLayoutParams.height = rootHeight;
                }
                contentView.requestLayout();
                lastVisibleBottom = visibleBottom;
            }
        }

        private int getVisibleBottom() {
            Rect visibleBounds = new Rect();
            contentView.getWindowVisibleDisplayFrame(visibleBounds);
            return visibleBounds.bottom;
        }

        public boolean hasNavigationBar(Context context) {
            boolean hasSoftwareKeys = false;
            Resources resources = context.getResources();

            // Starts from the framework's config_showNavigationBar flag; an id of 0 means the
            // resource is missing, and the answer stays false.
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasSoftwareKeys = resources.getBoolean(id);
            }
            try {
                // SystemProperties is not public API, so it is reached by reflection. A
                // qemu.hw.mainkeys value of "1" forces no navigation bar and "0" forces one; any
                // other value keeps the resource answer.
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method getMethod = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) getMethod.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

                if ("1".equals(navBarOverride)) {
                    hasSoftwareKeys = false;
                } else if ("0".equals(navBarOverride)) {
                    hasSoftwareKeys = true;
                }
            } catch (Exception e) {
                // property not readable, keep the resource value
            }
            return hasSoftwareKeys;
        }

        public int getNavigationBarHeight(Context context) {
            Resources resources = context.getResources();
            // getIdentifier returns 0 when the dimension is absent, and getDimensionPixelSize then
            // throws; the catch turns that into a height of 0.
            int resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            try {
                return resources.getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                return 0;
            }
        }
    }
}
