/*
 * Its constructor styles the text view after super has applied the XML attributes. Any XML
 * gravity, padding, text size or colour is therefore overwritten.
 */
package com.zendemex.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.zendemex.base.R;

/**
 * Placeholder shown where a list has no content: a centred hint, with an optional icon above it.
 */
public class EmptyContentWidget extends AppCompatTextView {
    public EmptyContentWidget(Context context) {
        this(context, null);
    }

    public EmptyContentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 24dp in pixels. Example: at density 2 this is 48 px, giving 144 px top padding, 48 px on
        // the sides and bottom, and a 24 px gap to the icon.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad * 3, pad, pad);
        setCompoundDrawablePadding(pad / 2);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(ContextCompat.getColor(context, R.color.base_text_secondary));
    }
}
