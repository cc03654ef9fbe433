package com.zendemex.base.view.dialog;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text of an alert or sheet entry with its look: bold, size in sp (0 keeps the default) and
 * colour (0 keeps the default).
 */
public class StyledText {
    public final CharSequence text;
    public final boolean bold;
    public final float size;
    public final int color;

    public StyledText(CharSequence text) {
        this(text, false, 0f, 0);
    }

    public StyledText(CharSequence text, boolean bold, int color) {
        this(text, bold, 0f, color);
    }

    public StyledText(CharSequence text, boolean bold, float size, int color) {
        this.text = text;
        this.bold = bold;
        this.size = size;
        this.color = color;
    }

    void applyTo(TextView view) {
        view.setText(text);
        view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        if (size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        if (color != 0) {
            view.setTextColor(color);
        }
    }
}
