package com.zendemex.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zendemex.base.R;

/**
 * A vertical progress line drawn through the middle of the view, linking the points of a
 * progress list.
 */
public class PlanView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlanView(Context context) {
        this(context, null);
    }

    public PlanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.base_accent));
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        canvas.drawLine(x, 0, x, getHeight(), paint);
    }
}
