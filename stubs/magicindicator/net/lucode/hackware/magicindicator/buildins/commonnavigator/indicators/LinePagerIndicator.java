// Stand-in for the MagicIndicator library, which no registry serves: a line under the selected tab that slides with the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private List<Rect> positions;
    private float lineWidth;
    private float lineHeight;
    private float roundRadius;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setLineWidth(float px) {
        lineWidth = px;
        invalidate();
    }

    public void setLineHeight(float px) {
        lineHeight = px;
        invalidate();
    }

    public void setRoundRadius(float px) {
        roundRadius = px;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> positions) {
        this.positions = positions;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || position < 0 || position >= positions.size()) return;
        Rect cur = positions.get(position);
        Rect next = position + 1 < positions.size() ? positions.get(position + 1) : cur;
        float left = edge(cur, true) + (edge(next, true) - edge(cur, true)) * positionOffset;
        float right = edge(cur, false) + (edge(next, false) - edge(cur, false)) * positionOffset;
        float top = Math.min(cur.top, cur.bottom - lineHeight);
        line.set(left, top, right, top + lineHeight);
        invalidate();
    }

    private float edge(Rect r, boolean left) {
        // A positive width centres a line of that width under each title; the MagicIndicator line
        // uses its width only in exact-width mode and otherwise spans the title edges.
        if (lineWidth <= 0) return left ? r.left : r.right;
        return r.exactCenterX() + (left ? -lineWidth : lineWidth) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
