/*
 * Carries one bottom tab's settings as public fields with getters. The constructor gives the tab
 * two icon resources and the ICON type. setTextStyle and setFragment fill in the text style and
 * the page. The bitmap, animation and icon-font fields are set only by assigning them directly. T
 * is the colour's type, shared by both states.
 */
package com.zendemex.doctor.health_ui.tab.bottom;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/**
 * One bottom tab: its name, icons, text colours (a colour resource id or a "#rrggbb" string) and sizes, and the
 * fragment it shows.
 */
public class RainTabBottomInfo<T> {

    public enum TabType {
        BITMAP, ICON, LOTTIE, ICON_FONT
    }

    public String name;
    public TabType tabType;
    /**
     * The constructor autoboxes its ints, so these are set after construction.
     */
    public Integer defaultIconRes;
    public Integer selectedIconRes;
    public Bitmap defaultBitmap;
    public Bitmap selectedBitmap;
    public String animName;
    public String iconFontPath;
    public String defaultIconFontName;
    public String selectedIconFontName;
    public T defaultColor;
    public T selectedColor;
    /**
     * These are null until setTextStyle is called, which may also pass null.
     */
    public Float defaultTextSize;
    public Float selectedTextSize;
    public Fragment fragment;

    public RainTabBottomInfo(String name, int defaultIconRes, int selectedIconRes) {
        this.name = name;
        this.defaultIconRes = defaultIconRes;
        this.selectedIconRes = selectedIconRes;
        this.tabType = TabType.ICON;
    }

    /**
     * Sets all four values at once; a null argument clears the earlier value.
     */
    public void setTextStyle(T defaultColor, T selectedColor, Float defaultTextSize, Float selectedTextSize) {
        this.defaultColor = defaultColor;
        this.selectedColor = selectedColor;
        this.defaultTextSize = defaultTextSize;
        this.selectedTextSize = selectedTextSize;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Null until setFragment is called.
     */
    public Fragment getFragment() {
        return fragment;
    }

    public TabType getTabType() {
        return tabType;
    }

    public String getName() {
        return name;
    }

    public Integer getDefaultIconRes() {
        return defaultIconRes;
    }

    public Integer getSelectedIconRes() {
        return selectedIconRes;
    }

    public Bitmap getDefaultBitmap() {
        return defaultBitmap;
    }

    public Bitmap getSelectedBitmap() {
        return selectedBitmap;
    }

    public String getAnimName() {
        return animName;
    }

    public String getIconFontPath() {
        return iconFontPath;
    }

    public String getDefaultIconFontName() {
        return defaultIconFontName;
    }

    public String getSelectedIconFontName() {
        return selectedIconFontName;
    }

    public T getDefaultColor() {
        return defaultColor;
    }

    public T getSelectedColor() {
        return selectedColor;
    }

    public Float getDefaultTextSize() {
        return defaultTextSize;
    }

    public Float getSelectedTextSize() {
        return selectedTextSize;
    }
}
