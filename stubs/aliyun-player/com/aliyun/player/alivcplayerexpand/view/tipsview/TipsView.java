// Stand-in for the Aliyun player SDK and its player-view module, which no registry serves: plays through android.media.MediaPlayer; only what this app calls.
package com.aliyun.player.alivcplayerexpand.view.tipsview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.player.bean.ErrorInfo;

public class TipsView extends FrameLayout {
    public interface OnTipClickListener {
        void onContinuePlay();

        void onStopPlay();

        void onRetryPlay(int errorCode);

        void onReplay();

        void onRefreshSts();

        void onWait();

        void onExit();
    }

    private final TextView message;
    private final ImageView action;
    private final ImageView back;
    private OnTipClickListener tipClickListener;
    private ErrorInfo error;

    public TipsView(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        action = new ImageView(context);
        box.addView(message);
        box.addView(action);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        back = new ImageView(context);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        // The one action button only ever calls onRetryPlay, while an error is shown, or onReplay.
        // This stub never shows the network-change, loading or STS tips, so onContinuePlay,
        // onStopPlay, onRefreshSts, onWait and onExit are never called, unlike the player module's
        // view.
        action.setOnClickListener(v -> {
            if (tipClickListener == null) return;
            if (error != null) tipClickListener.onRetryPlay(error.getCode());
            else tipClickListener.onReplay();
        });
        setVisibility(GONE);
    }

    public void setOnTipClickListener(OnTipClickListener listener) {
        tipClickListener = listener;
    }

    public void setOnBackClickListener(OnTipsViewBackClickListener listener) {
        back.setOnClickListener(listener == null ? null : v -> listener.onBackClick());
    }

    public void showError(ErrorInfo info, boolean withBack) {
        error = info;
        message.setText(info.getMsg());
        message.setVisibility(VISIBLE);
        action.setImageResource(android.R.drawable.ic_popup_sync);
        back.setVisibility(withBack ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    public void showReplay() {
        error = null;
        message.setVisibility(GONE);
        action.setImageResource(android.R.drawable.ic_media_play);
        back.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void setBackVisible(boolean visible) {
        back.setVisibility(visible && error != null ? VISIBLE : GONE);
    }

    public boolean isShowingError() {
        return getVisibility() == VISIBLE && error != null;
    }

    public void hideTips() {
        error = null;
        setVisibility(GONE);
    }
}
