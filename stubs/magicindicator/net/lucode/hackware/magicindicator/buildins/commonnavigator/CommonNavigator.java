// Stand-in for the MagicIndicator library, which no registry serves: a row of tab titles (scrolling, or sharing the width in adjust mode) with an indicator that follows the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private float lineTopMargin;
    private int selected;
    private boolean scrolling;
    private LinearLayout titleContainer;
    private HorizontalScrollView scrollView;
    private IPagerIndicator indicator;
    private final List<Rect> positions = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) return;
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        rebuild();
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        rebuild();
    }

    public float getLineTopMargin() {
        return lineTopMargin;
    }

    public void setLineTopMargin(float lineTopMarginDp) {
        this.lineTopMargin = lineTopMarginDp;
        requestLayout();
    }

    private void rebuild() {
        removeAllViews();
        titleContainer = null;
        scrollView = null;
        indicator = null;
        if (adapter == null) return;
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) adapter.getTitleView(context, i);
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titleContainer.addView(title, lp);
        }
        content.addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = adapter.getIndicator(context);
        if (indicator != null) content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (adjustMode) {
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (selected >= count) selected = Math.max(0, count - 1);
        updateTitles();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) return;
        positions.clear();
        int margin = (int) (lineTopMargin * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            int textBottom = v instanceof TextView && v.getBaseline() >= 0
                    ? v.getTop() + v.getBaseline() + (int) ((TextView) v).getPaint().descent()
                    : v.getBottom();
            // Each position is a Rect over the title's whole width, from below its text plus the
            // margin to the row's bottom, where the library gives indicators PositionData with
            // separate content bounds.
            positions.add(new Rect(v.getLeft(), textBottom + margin, v.getRight(), titleContainer.getHeight()));
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(positions);
            indicator.onPageScrolled(selected, 0f, 0);
        }
        follow(selected, 0f);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Indicators only receive onPageScrolled here; the library also forwards page selection
        // and scroll state to them.
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        follow(position, positionOffset);
    }

    public void onPageSelected(int position) {
        selected = position;
        updateTitles();
        if (!scrolling) {
            if (indicator != null) indicator.onPageScrolled(position, 0f, 0);
            follow(position, 0f);
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrolling = state != 0;
    }

    private void updateTitles() {
        if (titleContainer == null) return;
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            // Titles only get onSelected and onDeselected; the library also gives them enter and
            // leave fractions while a page is dragged.
            if (i == selected) title.onSelected(i, count);
            else title.onDeselected(i, count);
        }
    }

    private void follow(int position, float offset) {
        if (scrollView == null || position < 0 || position >= positions.size()) return;
        Rect cur = positions.get(position);
        float center = cur.exactCenterX();
        if (position + 1 < positions.size()) center += (positions.get(position + 1).exactCenterX() - center) * offset;
        // Jumps straight to centre the interpolated title, where the library scrolls smoothly on
        // selection and centres on a configurable pivot.
        scrollView.scrollTo((int) (center - getWidth() / 2f), 0);
    }
}
