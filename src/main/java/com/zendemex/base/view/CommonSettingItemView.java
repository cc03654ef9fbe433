/*
 * The whole row is built in the constructor: a horizontal, vertically centred layout holding a
 * title that takes all spare width and a value sized to its own text. A long title therefore
 * shrinks toward the value but never overlaps it. The title and subtitle layout attributes fill
 * the two texts at inflation; after that, only the value can be read or changed.
 */
package com.zendemex.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendemex.base.R;

/**
 * A settings row: the title on the left, a value (sub title) on the right. Both can be set in
 * layouts with title and subtitle.
 */
public class CommonSettingItemView extends LinearLayout {
    private final TextView titleView;
    private final TextView subTitleView;

    public CommonSettingItemView(Context context) {
        this(context, null);
    }

    public CommonSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        // The default 16 dp padding on every side applies only when the layout gives no left or
        // right padding; at density 2 this is 32 px. If either side is set, the layout's padding
        // is kept as given.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(pad, pad, pad, pad);
        }
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.base_text));
        // A zero width with weight 1 gives the title whatever space the value leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        subTitleView = new TextView(context);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subTitleView.setTextColor(ContextCompat.getColor(context, R.color.base_text_secondary));
        addView(subTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingItemView);
            titleView.setText(a.getString(R.styleable.CommonSettingItemView_title));
            subTitleView.setText(a.getString(R.styleable.CommonSettingItemView_subtitle));
            // The styled attributes must be recycled once they have been read.
            a.recycle();
        }
    }

    public String getSubTitle() {
        // Returns the shown text, which is an empty string when nothing was set.
        return subTitleView.getText().toString();
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }
}
