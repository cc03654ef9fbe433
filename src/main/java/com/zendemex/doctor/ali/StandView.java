/*
 * A plain View whose height is read and written directly through its layout params. setTrueHeight
 * stores the new value and then requests a layout so the change takes effect.
 */
package com.zendemex.doctor.ali;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 *    指定高度，不随 Layout 改变的 View
 */

public class StandView extends View {

    public StandView(Context context) {
        super(context);
    }

    public int getTrueHeight(){
        // Both accessors need layout params to exist; getLayoutParams returns null until the view
        // has been given params or added to a parent.
        return getLayoutParams().height;
    }

    public void setTrueHeight(int height){
        getLayoutParams().height  = height;
        requestLayout();
    }

    public StandView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
