// Stand-in for the carrier one-tap login SDK, which no registry serves: there is no carrier number here unless a test sets a token, so token requests fail and the app falls back to SMS login; only what this app calls.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
