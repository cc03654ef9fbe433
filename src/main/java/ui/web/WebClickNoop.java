package ui.web;

import android.view.View;

import com.zendemex.doctor.ui.WebActivity;

/**
 * The buy button of a paid scale page: this app sells nothing, so a click does nothing.
 */
public class WebClickNoop implements View.OnClickListener {
    public WebClickNoop(WebActivity activity) {
    }

    @Override
    public void onClick(View v) {
    }
}
