/*
 * Runs a page's setup by calling fixed hook methods from Fragment lifecycle callbacks. The created
 * and loaded flags belong to the fragment instance, not to its view. So when the view is rebuilt,
 * for example on a back-stack return, every view hook and onRequestData(true) run again, but
 * onCreateOnce and loadData do not. The loading dialog belongs to the current view and is dropped
 * with it, while the subscriptions in disposables last until the fragment itself is destroyed.
 */
package com.zendemex.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * Page base: inflates getLayoutId() (or initLayout()), then onCreateOnce() on the first view, onFindView, onInitData,
 * onInitView, initView, onSetListener, initViewModelAction and onRequestData(true); loadData() runs on the first resume.
 * Subscriptions added to disposables end with the page.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;
    protected Context mContext;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    private boolean created;
    private boolean loaded;
    private Dialog loadingDialog;

    public int initLayout() {
        // Defaults to 0, so a subclass must override this or getLayoutId to give onCreateView a
        // real layout to inflate.
        return 0;
    }

    public int getLayoutId() {
        return initLayout();
    }

    public void onCreateOnce() {
    }

    public void onFindView(@NonNull View view) {
    }

    public void onInitData(@NonNull View view) {
    }

    public void onInitView(@NonNull View view) {
    }

    public void initView(@NonNull View view) {
    }

    public void onSetListener(@NonNull View view) {
    }

    public void initViewModelAction() {
    }

    /**
     * Called with true each time the view is created; subclasses call it with false to ask for
     * later pages, as BaseRefreshWithFooterFragment2 does from its scroll listener.
     */
    public abstract void onRequestData(boolean initial);

    public void loadData() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // created lives on the fragment, so a rebuilt view skips onCreateOnce while the hooks
        // below run again for the new view.
        if (!created) {
            created = true;
            onCreateOnce();
        }
        onFindView(view);
        onInitData(view);
        onInitView(view);
        initView(view);
        onSetListener(view);
        initViewModelAction();
        onRequestData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loaded is never reset, so loadData runs at most once per fragment; a fragment that is
        // hidden at its first resume waits for a later resume when it is visible.
        if (!loaded && !isHidden()) {
            loaded = true;
            loadData();
        }
    }

    public void showLoadingDialog() {
        // A dialog needs a live activity window, so nothing is shown while the activity is missing
        // or finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;
        // Built lazily on the first call and then reused until the view is destroyed.
        if (loadingDialog == null) loadingDialog = BaseActivity.createLoadingDialog(getActivity());
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public void showLoading() {
        showLoadingDialog();
    }

    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onDestroyView() {
        dismissLoadingDialog();
        // Dropping the reference makes the next view build a fresh dialog for whichever activity
        // then hosts the fragment.
        loadingDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Disposed in onDestroy rather than onDestroyView, so requests survive a view rebuild; a
        // disposed CompositeDisposable disposes anything added to it later straight away.
        disposables.dispose();
        super.onDestroy();
    }
}
