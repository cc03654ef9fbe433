/*
 * Draws one bottom tab from an inflated layout, showing a bitmap, an icon resource, a Lottie
 * animation or an icon-font glyph according to the tab info's type, plus a name and a badge.
 * setTabInfo must be called before any selection callback: it stores the info and lays out the
 * unselected look with the entrance flag, which also sets which children are visible. Later
 * onTabSelected calls restyle only the tab losing or gaining selection, through updateTabStyle,
 * which throws if the required colours are missing.
 */
package com.zendemex.doctor.health_ui.tab.bottom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zendemex.doctor.health_ui.R;

import app.util.ResourceUtil;
import app.tab.TabInfoCallback;

import org.jetbrains.annotations.NotNull;

public class RainTabBottomView extends RelativeLayout implements TabInfoCallback<RainTabBottomInfo<?>> {

    /**
     * Raw type; onTabSelected compares it by identity with the previous and next infos.
     */
    public RainTabBottomInfo tabInfo;

    public AppCompatImageView iconView;

    /**
     * Shown only for BITMAP tabs, while iconView inside iconWrapper serves ICON tabs.
     */
    public AppCompatImageView imageView;

    public AppCompatImageView redPointView;

    public AppCompatTextView redNumView;

    public AppCompatTextView iconFontView;

    public AppCompatTextView nameView;

    /**
     * The wrapper is shown for ICON and LOTTIE tabs and hidden for the others.
     */
    public FrameLayout iconWrapper;
    public LottieAnimationView lottieView;

    /**
     * 0 shows a numeric badge; any other value shows a plain dot.
     */
    public int badgeMode = 0;

    public RainTabBottomView(Context context) {
        this(context, null);
    }

    public RainTabBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RainTabBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Only one of the two badges is visible at a time. In number mode 0 or a negative count hides
     * it, 5 shows "5" and 150 shows "99+"; in dot mode any positive count shows the dot.
     */
    public void setBadgeCount(int count) {
        if (badgeMode == 0) {
            redPointView.setVisibility(GONE);
            if (count <= 0) {   // 可定义为 0 时不显示
                redNumView.setVisibility(GONE);
            } else if(count <= 99) {
                redNumView.setVisibility(VISIBLE);
                redNumView.setText(String.valueOf(count));
            } else {
                redNumView.setVisibility(VISIBLE);
                redNumView.setText("99+");
            }
        } else {
            redNumView.setVisibility(GONE);
            if (count <= 0) {
                redPointView.setVisibility(GONE);
            } else {
                redPointView.setVisibility(VISIBLE);
            }
        }
    }

    public RainTabBottomInfo getTabInfo() {
        return tabInfo;
    }

    /**
     * Runs from the constructor, so every view field is set before setTabInfo or setBadgeCount
     * uses it.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.rain_layout_bottom, this);
        iconView = findViewById(R.id.iv_icon);
        imageView = findViewById(R.id.iv_image);
        iconFontView = findViewById(R.id.tv_icon_font);
        nameView = findViewById(R.id.tv_name);
        iconWrapper = findViewById(R.id.fl_icon_wrapper);
        redPointView = findViewById(R.id.iv_red_point);
        redNumView = findViewById(R.id.tv_red_num);
        lottieView = findViewById(R.id.lottie_anim);
    }

    /**
     * 初始数据
     * @param tabInfo
     */
    @Override
    public void setTabInfo(RainTabBottomInfo<?> tabInfo) {
        // tabInfo must be non-null, because updateTabStyle reads its type straight away; the
        // entrance flag also chooses which children are shown for that type.
        this.tabInfo = tabInfo;
        updateTabStyle(false,true);  //初始化

    }

    /**
     * 设置tab高度并隐藏名称
     * @param height
     */
    @Override
    public void selectTab(int height) {
        // Needs existing layout params, so the view must already be added to a parent; nothing in
        // updateTabStyle shows the name again afterwards.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.height = height;
        this.setLayoutParams(layoutParams);
        nameView.setVisibility(GONE);
    }

    /**
     * 选中监听
     * @param index
     * @param prev
     * @param next
     */
    @Override
    public void onTabSelected(int index, @NotNull RainTabBottomInfo<?> prev, @NotNull RainTabBottomInfo<?> next) {
        // With tabs A, B and C, moving from A to C restyles A as unselected and C as selected
        // while B does nothing; reselecting the current tab changes nothing. A null prev, as on
        // the first selection, only affects the tab gaining selection.
        if(prev != next) {
            if(prev != tabInfo && next != tabInfo) {
                // 当前两个不是针对自己
            } else {
                if(next == tabInfo){
                    updateTabStyle(true,false);
                } else {
                    updateTabStyle(false,false);
                }
            }
        }

    }

    /**
     * 按选中状态更新样式
     * @param isSelect 是否选中
     * @param isEntrance 是否为初始化
     */
    private void updateTabStyle(boolean isSelect, boolean isEntrance) {
        // Entrance calls also switch visibility to this type's children; every call then applies
        // the selected or default look.
        if(tabInfo.getTabType() == RainTabBottomInfo.TabType.BITMAP){
            if(isEntrance){
                iconFontView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                iconWrapper.setVisibility(View.GONE);
                lottieView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(tabInfo.getName())){
                    nameView.setText(tabInfo.getName());
                }
            }
            // 选中字体颜色
            if(isSelect){
                // The selected bitmap falls back to the default one; an unselected tab with no
                // default bitmap keeps whatever image it had.
                if(tabInfo.getSelectedBitmap() != null){
                    imageView.setImageBitmap(tabInfo.getSelectedBitmap());
                } else {
                    imageView.setImageBitmap(tabInfo.getDefaultBitmap());
                }
                nameView.setTextColor(resolveColor(tabInfo.getSelectedColor()));

            } else {
                if(tabInfo.getDefaultBitmap() != null){
                    imageView.setImageBitmap(tabInfo.getDefaultBitmap());
                }
                nameView.setTextColor(resolveColor(tabInfo.getDefaultColor()));
            }
            return;
        } else if(tabInfo.getTabType() == RainTabBottomInfo.TabType.ICON) {
            if(isEntrance){
                iconFontView.setVisibility(View.GONE);
                lottieView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                iconWrapper.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(tabInfo.getName())){
                    nameView.setText(tabInfo.getName());
                }
            }
            // 这里处理被选中时的样式变化
            if(isSelect){
                // Both colours are required in either state even though only one is used, so a tab
                // missing either fails with IllegalArgumentException as early as setTabInfo.
                if(tabInfo.getDefaultColor() == null || tabInfo.getSelectedColor() == null){
                    throw new IllegalArgumentException("should set default color and select color first");
                }
                nameView.setTextColor(resolveColor(tabInfo.getSelectedColor()));

                iconView.setImageResource(tabInfo.getSelectedIconRes());
                if (tabInfo.getSelectedTextSize() != null) {
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabInfo.getSelectedTextSize());    //计量单位
                }
            } else {   //这里处理未被选中的样式变化
                if(tabInfo.getDefaultColor() == null || tabInfo.getSelectedColor() == null){
                    throw new IllegalArgumentException("should set default color and select color first");
                }
                nameView.setTextColor(resolveColor(tabInfo.getDefaultColor()));
                iconView.setImageResource(tabInfo.getDefaultIconRes());
                if(tabInfo.getDefaultTextSize() != null){
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabInfo.getDefaultTextSize());
                }
            }
        } else if (tabInfo.getTabType() == RainTabBottomInfo.TabType.LOTTIE){
            if(isEntrance){
                iconFontView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                lottieView.setVisibility(View.VISIBLE);
                iconWrapper.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(tabInfo.getName())){
                    nameView.setText(tabInfo.getName());
                }
            }
            // 这里处理被选中时的样式变化
            if(isSelect){
                if(tabInfo.getDefaultColor() == null || tabInfo.getSelectedColor() == null){
                    throw new IllegalArgumentException("should set default color and select color first");
                }
                nameView.setTextColor(resolveColor(tabInfo.getSelectedColor()));

                // On entrance the static selected image is shown; on a later selection the named
                // animation plays if one is set, otherwise the static image.
                if(isEntrance){
                    if(tabInfo.getSelectedIconRes() != null){
                        lottieView.setImageResource(tabInfo.getSelectedIconRes());
                    }
                } else {
                    if(TextUtils.isEmpty(tabInfo.getAnimName())){
                        if(tabInfo.getSelectedIconRes() != null){
                            lottieView.setImageResource(tabInfo.getSelectedIconRes());
                        }
                    } else {
                        playTabAnim(tabInfo.getAnimName());
                    }
                }

                if (tabInfo.getSelectedTextSize() != null) {
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabInfo.getSelectedTextSize());    //计量单位
                }
            } else {   //这里处理未被选中的样式变化
                if(tabInfo.getDefaultColor() == null || tabInfo.getSelectedColor() == null){
                    throw new IllegalArgumentException("should set default color and select color first");
                }
                nameView.setTextColor(resolveColor(tabInfo.getDefaultColor()));
                if(tabInfo.getDefaultIconRes() != null){
                    lottieView.setImageResource(tabInfo.getDefaultIconRes());
                }
                if(tabInfo.getDefaultTextSize() != null){
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabInfo.getDefaultTextSize());
                }
            }
        } else {
            if (isEntrance){    //初始化样式
                imageView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                iconWrapper.setVisibility(View.GONE);
                iconFontView.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(tabInfo.getName())){
                    nameView.setText(tabInfo.getName());
                }
                //设置字体
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        tabInfo.getIconFontPath());
                // The typeface is loaded from assets only on entrance and kept for later restyles.
                iconFontView.setTypeface(typeface);
            }

            if (isSelect){
                // An empty selected glyph name falls back to the default glyph.
                if(TextUtils.isEmpty(tabInfo.getSelectedIconFontName())){
                    iconFontView.setText(tabInfo.getDefaultIconFontName());
                } else{
                    iconFontView.setText(tabInfo.getSelectedIconFontName());
                }

                if(tabInfo.getDefaultColor() == null || tabInfo.getSelectedColor() == null){
                    throw new IllegalArgumentException("should set default color and select color first");
                }
                // Glyph and name share the same colour.
                iconFontView.setTextColor(resolveColor(tabInfo.getSelectedColor()));
                nameView.setTextColor(resolveColor(tabInfo.getSelectedColor()));
            } else {
                iconFontView.setText(tabInfo.getDefaultIconFontName());
                if(tabInfo.getDefaultColor() == null || tabInfo.getSelectedColor() == null){
                    throw new IllegalArgumentException("should set default color and select color first");
                }
                iconFontView.setTextColor(resolveColor(tabInfo.getDefaultColor()));
                nameView.setTextColor(resolveColor(tabInfo.getDefaultColor()));
            }
        }

    }

    /**
     * Maps a known name to a Lottie JSON file in assets; any other name returns without touching
     * the view, so it keeps its current image.
     */
    private void playTabAnim(String animName) {
        String animPath = "";
        if (animName.equals("test")) {
            animPath = "anim/anim_tab_test.json";
        }else if (animName.equals("home")) {
            animPath = "anim/anim_tab_home.json";
        }else if (animName.equals("message")) {
            animPath = "anim/anim_tab_msg.json";
        }else if (animName.equals("consult")) {
            animPath = "anim/anim_tab_consult.json";
        } else if (animName.equals("mine")) {
            animPath = "anim/anim_tab_mine.json";
        } else if (animName.equals("course")) {
            animPath = "anim/anim_tab_course.json";
        }

        if(TextUtils.isEmpty(animPath)){
            return;
        }

        // Images referenced by the animation are read from the assets images folder; the running
        // animation is cancelled before the new file loads, and a repeat count of 0 plays it once.
        lottieView.setImageAssetsFolder("images");
        lottieView.cancelAnimation();
        lottieView.clearAnimation();
        lottieView.setAnimation(animPath);
        lottieView.setRepeatCount(0);
        lottieView.playAnimation();
    }

    /**
     * A String is parsed as a colour literal by Color.parseColor, which throws
     * IllegalArgumentException on a bad format; anything else is cast to Integer and passed to
     * ResourceUtil.getColor, so another type throws ClassCastException.
     */
    @ColorInt
    private int resolveColor(Object color){
        if(color instanceof String) {
            return Color.parseColor((String) color);
        }
        return ResourceUtil.INSTANCE.getColor((Integer) color);
    }
}
