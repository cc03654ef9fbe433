/*
 * Activity base built on BasicActivity's creation steps. onCreate stores itself and the saved
 * state, and runs doSelfConfig before super.onCreate. BasicActivity then sets the layout from
 * getContentView, getLayoutId or initLayout, and calls onFindView, which runs createLogic with the
 * saved state. Next comes onInitView, which runs initView, initViewModelAction and initAfterView
 * in that order. loadData runs last, unless the screen is finishing. One lazily created loading
 * dialog and the public tipDialog are dismissed on destroy, and both checkPermission forms request
 * missing permissions with one request code.
 */
package com.zendemex.base;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dubmic.basic.ui.BasicActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen base: the layout of getContentView(), getLayoutId() or initLayout(); doSelfConfig() before the screen is
 * built, then initView(), initViewModelAction() and initAfterView() in onInitView(), loadData() once it stands; a loading
 * dialog; permission checks.
 */
public abstract class BaseActivity extends BasicActivity implements View.OnClickListener, ControllerProtocol {
    /**
     * Request code for both checkPermission forms. The grant result reaches
     * onRequestPermissionsResult with this code.
     */
    public static final int PERMISSION_REQUEST_CODE = 0x3E7;

    /**
     * Set by subclasses. onDestroy dismisses it if it is showing and clears the field.
     */
    public Dialog tipDialog;
    protected BaseActivity mActivity;
    private Dialog loadingDialog;
    /**
     * Kept because BasicActivity calls onFindView without the Bundle, and createLogic needs it
     * there.
     */
    private Bundle savedState;

    public int initLayout() {
        return 0;
    }

    /**
     * The layout id comes through getContentView, then getLayoutId, then initLayout, so overriding
     * any one of them sets the layout.
     */
    public int getLayoutId() {
        return initLayout();
    }

    @Override
    public int getContentView() {
        return getLayoutId();
    }

    public void doSelfConfig() {
    }

    public void initView() {
    }

    public void initViewModelAction() {
    }

    public void initAfterView() {
    }

    public void loadData() {
    }

    public void createLogic(Bundle savedInstanceState) {
    }

    public void afterRequestData() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mActivity = this;
        savedState = savedInstanceState;
        // Runs before super.onCreate, so window or theme settings made here are in place before
        // AppCompat and the layout are set up. No views exist yet.
        doSelfConfig();
        super.onCreate(savedInstanceState);
        // BasicActivity finishes the screen when onInitData returns false, and loadData is then
        // skipped.
        if (!isFinishing()) loadData();
    }

    @Override
    public void onFindView() {
        // Runs right after setContentView and before onInitView, so views can be found here with
        // the saved state at hand.
        createLogic(savedState);
    }

    @Override
    public boolean onInitData() {
        // The base never closes the screen. A subclass that returns false makes BasicActivity
        // finish it before the view steps.
        return true;
    }

    @Override
    public void onInitView() {
        initView();
        initViewModelAction();
        initAfterView();
    }

    @Override
    public void onSetListener() {
    }

    @Override
    public void onRequestData() {
    }

    @Override
    public void onClick(View v) {
    }

    public void showLoadingDialog() {
        // A finishing activity gets no dialog. One dialog is made on first use and reused.
        if (isFinishing()) return;
        if (loadingDialog == null) loadingDialog = createLoadingDialog(this);
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background, so only the spinner shows.
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public void showLoading() {
        showLoading("");
    }

    public void showLoading(String title) {
        showLoadingDialog();
    }

    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public boolean checkPermission(String... permissions) {
        // Null names are skipped and only permissions not yet granted are requested. true means
        // every non-null one was already granted, and false means a request went out.
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (p != null && ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) return true;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        return false;
    }

    @Override
    public boolean checkPermission(String permission, boolean doIt) {
        // A null permission counts as granted. With doIt false this only checks and requests
        // nothing.
        if (permission == null) return true;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) return true;
        if (doIt) ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        return false;
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before the activity's window goes away.
        dismissLoadingDialog();
        if (tipDialog != null && tipDialog.isShowing()) tipDialog.dismiss();
        tipDialog = null;
        super.onDestroy();
    }
}
