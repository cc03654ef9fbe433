package com.zendemex.doctor.ui.circle.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zendemex.base.BaseFragment;

/**
 * Media viewer page that reports its outcome back to the caller: a result intent and whether
 * anything was changed.
 */
public abstract class BigMediaFragment extends BaseFragment {
    protected Context context;
    protected Activity activity;

    public abstract Intent getResultIntent();

    public abstract boolean isChanged();

    /** The page's layout, when it does not give getLayoutId. */
    public int onCreateView() {
        return 0;
    }

    /** Called once the views are found and set up. */
    public void onBindView(@NonNull View rootView) {
    }

    /** Window flags the page asks of its activity; 0 for none. */
    public int getFlags() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        int layout = onCreateView();
        return layout != 0 ? layout : super.getLayoutId();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void initView(@NonNull View view) {
        onBindView(view);
    }

    public void finishActivity() {
        if (activity != null) activity.finish();
    }

    public void finishActivityWithTransition() {
        if (activity != null) activity.finishAfterTransition();
    }

    /** Closes the page; the activity hands getResultIntent back to its caller. */
    public void finishWithResult() {
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, getResultIntent());
            activity.finish();
        }
    }
}
