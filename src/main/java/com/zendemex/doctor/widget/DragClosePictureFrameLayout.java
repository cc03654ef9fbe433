package com.zendemex.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The drag-to-close frame of the picture pages; a pinch (two fingers) stays with the zoomable picture. */
public class DragClosePictureFrameLayout extends DragCloseVideoFrameLayout {
    public DragClosePictureFrameLayout(Context context) {
        super(context);
    }

    public DragClosePictureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
