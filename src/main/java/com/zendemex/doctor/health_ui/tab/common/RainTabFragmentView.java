/*
 * A FrameLayout that hosts tab fragments, with a TabFragmentSwitcher doing the actual switching
 * into this view. setAdapter must be called first. It attaches a switcher only once and resets
 * curPosition to -1. Until then, setCurrentItem and getCurrentFragment throw. setCurrentItem
 * ignores out-of-range positions, and otherwise records the position before asking the switcher to
 * switch.
 */
package com.zendemex.doctor.health_ui.tab.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.tab.TabFragmentSwitcher;

public class RainTabFragmentView extends FrameLayout {

    public TabFragmentSwitcher adapter;

    // 记录当前展示位置
    public int curPosition;

    public RainTabFragmentView(@NonNull Context context) {
        super(context);
    }

    public RainTabFragmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RainTabFragmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Leaves curPosition as it is; the next accepted setAdapter resets it to -1.
     */
    public void clearAdapter() {
        this.adapter = null;
    }

    public TabFragmentSwitcher getAdapter() {
        return adapter;
    }

    public int getCurPosition() {
        return curPosition;
    }

    public Fragment getCurrentFragment() {
        if (adapter == null) {
            throw new IllegalArgumentException("Please call setAdapter first");
        }
        return adapter.getCurrentFragment();
    }

    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    public void setAdapter(TabFragmentSwitcher adapter) {
        // Only the first non-null switcher is taken; later calls are ignored until clearAdapter
        // sets the field back to null, and passing null never detaches the current one.
        if (this.adapter == null && adapter != null) {
            this.adapter = adapter;
            // -1 means no tab has been shown through setCurrentItem yet.
            curPosition = -1;
        }
    }

    public void setCurrentItem(int position) {
        if (adapter == null) {
            throw new IllegalArgumentException("Please call setAdapter first");
        }
        // With getCount() of 3, positions -1 and 3 return silently, leaving curPosition and the
        // shown fragment unchanged.
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        curPosition = position;
        adapter.switchTo(this, position);
    }

}
