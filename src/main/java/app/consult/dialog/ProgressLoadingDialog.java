/*
 * Non-cancelable progress dialog that shows a CircleProgressBar in a wrap-content window;
 * setProgress forwards values to that bar.
 */
package app.consult.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.zendemex.doctor.R;
import com.zendemex.doctor.widget.CircleProgressBar;

public class ProgressLoadingDialog extends ProgressDialog {

    public CircleProgressBar progressBar;

    public ProgressLoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);

    }

    private void initViews(Context context) {
        // Neither back nor a tap outside closes it, so the owner has to dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_progress_loading);
        this.progressBar = findViewById(R.id.progress_bar);

        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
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

    public ProgressLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);

    }
    /**
     * Overrides ProgressDialog's own progress so that values go to the custom bar; calls made
     * before onCreate builds the bar are dropped, not stored.
     */
    @Override
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
