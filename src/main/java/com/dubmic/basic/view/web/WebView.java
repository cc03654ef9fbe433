/*
 * A plain android.webkit.WebView made from code with a context.
 */
package com.dubmic.basic.view.web;

import android.content.Context;

/** The app's WebView. */
public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
