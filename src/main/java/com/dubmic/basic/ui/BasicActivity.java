package com.dubmic.basic.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * A screen built in steps: the layout of getContentView(), onFindView, onInitData (false closes the screen),
 * onInitView, onSetListener, onStartLoading, onRequestData. Back leaves only when canGoBack() allows it. Subscriptions
 * added to disposables end with the screen.
 */
public abstract class BasicActivity extends AppCompatActivity {
    protected Context context;
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public abstract int getContentView();

    public abstract void onFindView();

    public abstract boolean onInitData();

    public abstract void onInitView();

    public abstract void onSetListener();

    public abstract void onRequestData();

    public void onStartLoading() {
    }

    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (canGoBack()) super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getContentView());
        onFindView();
        if (!onInitData()) {
            finish();
            return;
        }
        onInitView();
        onSetListener();
        onStartLoading();
        onRequestData();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
