// Stand-in for the zyyoona7 picker library, which no registry serves: the date picker type handed to OnDateSelectedListener.
package com.zyyoona7.picker.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BaseDatePickerView extends LinearLayout {
    public BaseDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
