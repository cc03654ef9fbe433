/*
 * Shows and hides the soft keyboard through the InputMethodManager taken from the view's context.
 */
package com.dubmic.basic.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows or hides the soft keyboard for a view. */
public class InputMethodUtil {
    public void showSoftInput(View view) {
        // Focus is requested first, because the keyboard is shown for the focused view.
        view.requestFocus();
        manager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInput(View view) {
        // Hides by the view's window token, which exists only while the view is attached.
        manager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager manager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
