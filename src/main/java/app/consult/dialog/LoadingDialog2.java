/*
 * Loading dialog with an optional message and an animated icon, which showSuccess swaps for a
 * success icon and new text. The views are built in onCreate, so tipsView and iconView are null
 * until the dialog has been shown once. stopAnimation and showSuccess need those views, so call
 * them only after show.
 */
package app.consult.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendemex.doctor.R;

public class LoadingDialog2 extends ProgressDialog {

    public TextView tipsView;
    public ImageView iconView;
    public Animation loadingAnimation;
    public String message;


    /**
     * Uses the LoadingDialog style with no message, so tipsView keeps the text the layout gives
     * it.
     */
    public LoadingDialog2(Context context) {
        super(context, R.style.LoadingDialog);

    }

    public LoadingDialog2(Context context, String message) {
        super(context, R.style.LoadingDialog);
        this.message = message;

    }

    /**
     * Runs once from onCreate. Back can cancel the dialog but a tap outside cannot, and the window
     * is shrunk to wrap its content. The icon gets the clear_internal animation with a linear
     * interpolator, so its speed stays even.
     */
    @SuppressLint("ResourceType")
    private void initViews(Context context) {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_clear_internal_layout);
        // The tips view id comes from the base module's R class, while the icon id comes from the
        // app's R class.
        this.tipsView = this.findViewById(com.zendemex.base.R.id.tv_tips);
        this.iconView = this.findViewById(R.id.iv_load);
        // A null or empty message leaves the layout's text in place.
        if (!TextUtils.isEmpty(this.message)) {
            this.tipsView.setText(this.message);
        }

        android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params);
        this.loadingAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.clear_internal);
        LinearInterpolator interpolator = new LinearInterpolator();
        this.loadingAnimation.setInterpolator(interpolator);
        this.startAnimation();
    }

    private void startAnimation() {
        this.iconView.setAnimation(this.loadingAnimation);
    }

    /**
     * Both steps are needed: clearAnimation detaches the animation from the view, and cancel stops
     * the animation object itself.
     */
    public void stopAnimation() {
        this.iconView.clearAnimation();
        if (this.loadingAnimation != null) {
            this.loadingAnimation.cancel();
        }

    }


    /**
     * Stops the animation first so the static success icon is not left moving, then replaces the
     * icon and the text.
     */
    public void showSuccess(String msg) {
        this.stopAnimation();
        this.iconView.setImageResource(R.drawable.icon_clear_sure);
        this.tipsView.setText(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(getContext());
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Lets the caller choose the theme instead of R.style.LoadingDialog.
     */
    public LoadingDialog2(Context context, int themeResId) {
        super(context, themeResId);

    }
}
