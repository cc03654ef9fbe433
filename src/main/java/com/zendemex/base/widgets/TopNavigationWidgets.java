/*
 * Builds a top navigation bar as a FrameLayout that holds a full-size title TextView, an optional
 * back ImageButton and an optional 1dp bottom divider, all set up from XML attributes in initView,
 * which every constructor calls. The bar is padded down by the status-bar height so its content
 * sits below it. The back button is created lazily through addBackButton, either during inflation
 * or later through setBackButtonVisible. Its BackClickListener ignores rapid repeat clicks and
 * forwards the rest by reflection to an onClick(View) method found along the hosting context
 * chain.
 */
package com.zendemex.base.widgets;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dubmic.basic.utils.UIUtils;
import com.zendemex.base.R;
import com.zendemex.base.view.ImageButton;

import app.consult.prefs.DisplayConfig;

import java.lang.reflect.Method;

/**
 * 顶部导航小部件
 */
public class TopNavigationWidgets extends FrameLayout {

    /**
     * Width and height of the back button in pixels, both set to the dp2px value of 50 in
     * initView; buttonWidth also sets the title's left and right margins.
     */
    public int buttonWidth;
    public int buttonHeight;
    public ImageButton backButton;
    public TextView titleView;
    public boolean showBottomLine;

    /**
     * Does nothing if the button already exists, so calls from both initView and
     * setBackButtonVisible never add a second button. It is added after the title view, so
     * FrameLayout draws it above the title, in the top-start corner inside the padding.
     */
    private void addBackButton(@DrawableRes int backDrawableRes) {
        if (backButton == null) {
            backButton = new ImageButton(getContext());
            backButton.setId(R.id.btn_back);
            backButton.setImageResource(backDrawableRes);
            LayoutParams layoutParams = new LayoutParams(buttonWidth, buttonHeight);
            addView(backButton, layoutParams);
            backButton.setOnClickListener(new BackClickListener(backButton));
        }
    }

    /**
     * Drawable used whenever the back button is created; initView overwrites it from the
     * back_drawable attribute, so a later setBackButtonVisible(true) builds the button with the
     * drawable chosen in XML.
     */
    public int backDrawableRes = R.drawable.btn_back;
    public static final long CLICK_INTERVAL = 500L;
    /**
     * Time of the last accepted back click; ignored clicks do not update it, so the 500 ms window
     * always counts from the last click that went through.
     */
    public long lastClickTime = 0L;
    public class BackClickListener implements OnClickListener {

        /**
         * method and context stay null until the first accepted click resolves them, and are then
         * reused for every later click.
         */
        public final View view;
        public Context context;
        public Method method;
        public BackClickListener(@NonNull View view) {
            this.view = view;
        }

        @Override
        public void onClick(@NonNull View v) {
            // Example: clicks at 1000 ms and 1300 ms give 300 < 500, so the second returns early;
            // a click at 1600 ms gives 600 and is handled.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < CLICK_INTERVAL) {
                return;
            }
            lastClickTime = currentTime;
            // The handler is looked up from the button's own context at first use rather than at
            // construction.
            if (this.method == null) {
                resolveClickHandler(view.getContext());
            }

            try {
                // The target receives the back button itself, so its onClick can tell it apart by
                // the btn_back id; any exception here, including one from having no handler, is
                // printed and swallowed rather than thrown out of the click.
                method.invoke(context, v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Walks from the given context through each ContextWrapper's base context and stops at the
         * first non-restricted one whose class has a public onClick(View), inherited ones included
         * since getMethod is used; if none matches, method stays null.
         */
        private void resolveClickHandler(@Nullable Context context) {

            while (context != null) {


                try {
                    // Restricted contexts are skipped without a lookup, and the walk continues to
                    // their base context.
                    if (!context.isRestricted()) {
                        method = context.getClass().getMethod("onClick", View.class);
                        this.context = context;
                        return;
                    }
                } catch (NoSuchMethodException e) {
                    // Failed to find method, keep searching up the hierarchy.
                }

                if (context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                } else {
                    // Can't search up the hierarchy, null out and fail.
                    context = null;
                }
            }
        }
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Read from the isTitleLeft attribute before the title view exists, because it decides the
     * title's gravity; changing the field later does not affect the existing view.
     */
    public boolean titleLeft = false;
    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTextColor(@ColorInt int textColor){
        titleView.setTextColor(textColor);
    }
    /**
     * getText keeps any styling in the string resource.
     */
    public void setTitle(@StringRes int title) {
        setTitle(getContext().getText(title));
    }

    public void setTitle(@NonNull CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Passing false leaves the current typeface as it is rather than resetting it to normal.
     */
    public void setTitleAndBold(@NonNull CharSequence title,boolean bold) {
        titleView.setText(title);
        if(bold){
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗
        }
    }
    public void setTitleBoldWithColor(@NonNull CharSequence title,boolean bold,@ColorInt int color) {
        titleView.setText(title);
        titleView.setTextColor(color);
        if(bold){
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗
        }
    }
    /**
     * Both image setters do nothing while no back button has been created.
     */
    public void setBackImageResource(@DrawableRes int backDrawableRes){
        if(backButton != null){
            backButton.setImageResource(backDrawableRes);
        }
    }

    public void setBackImageDrawable(Drawable drawable){
        if(backButton != null){
            backButton.setImageDrawable(drawable);
        }
    }

    public TopNavigationWidgets(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public TopNavigationWidgets(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TopNavigationWidgets(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Falls back to the page_padding_top dimension when DisplayConfig reports a status-bar
        // height of 0. Example: a 24 px status bar gives a top padding of 24 and a minimum height
        // of 24 plus the dp2px value of 39.
        int topPadding = DisplayConfig.getInstance().statusBarHeight;
        if (topPadding == 0) {
            topPadding = context.getResources().getDimensionPixelSize(R.dimen.page_padding_top);
        }
        setPadding(0, topPadding, 0, 0);
        setMinimumHeight(topPadding + UIUtils.dp2px(context, 39));

        buttonWidth = buttonHeight = UIUtils.dp2px(context, 50);

        if (attrs != null) {
            // This first read takes only isTitleLeft, because the title view's gravity depends on
            // it.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopNavigationWidgets);
            titleLeft = typedArray.getBoolean(R.styleable.TopNavigationWidgets_isTitleLeft, false);
            typedArray.recycle();
        }

        titleView = new TextView(getContext());
        titleView.setTextColor(0xFF334054);
        if (titleLeft) {
            titleView.setGravity(Gravity.START);
        } else {
        titleView.setGravity(Gravity.CENTER);
        }
        titleView.setTextSize(18);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleView.getPaint().setFakeBoldText(true);
        // -1 is MATCH_PARENT, so the title fills the bar, but margins of buttonWidth on both sides
        // keep 50 dp clear at each edge: a centred title stays centred and never runs under the
        // back button.
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.leftMargin = layoutParams.rightMargin = buttonWidth;
        addView(titleView, layoutParams);

        // A second read handles the remaining attributes once the title view exists, since title
        // and txtColor are applied to it; without attrs no back button is created and the text
        // color keeps its initial value.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopNavigationWidgets);
            showBottomLine = typedArray.getBoolean(R.styleable.TopNavigationWidgets_showBtLine, false);
            boolean hideBackButton = typedArray.getBoolean(R.styleable.TopNavigationWidgets_hide_back, false);
            backDrawableRes = typedArray.getResourceId(R.styleable.TopNavigationWidgets_back_drawable, R.drawable.btn_back);
            if (!hideBackButton) {
                addBackButton(backDrawableRes);
            }
            String title = typedArray.getString(R.styleable.TopNavigationWidgets_title);
            // A missing or empty title attribute leaves the text untouched.
            if(title != null && title.length() > 0){
                setTitle(title);
            }
            int textColor = typedArray.getColor(R.styleable.TopNavigationWidgets_txtColor,0xFF334054);
            titleView.setTextColor(textColor);
            typedArray.recycle();
        }
        // The divider is added last, so it draws over the other children along the bottom edge.
        if (showBottomLine) {
            View lineView = new View(getContext());
            lineView.setBackgroundColor(Color.parseColor("#eeeeee"));
            LayoutParams lineLayoutParams = new LayoutParams(-1, UIUtils.dp2px(getContext(), 1));
            lineLayoutParams.gravity = Gravity.BOTTOM;
            addView(lineView, lineLayoutParams);
        }

    }

    /**
     * Unlike hideBackButton, this creates the button on demand when it is first shown; hiding uses
     * GONE, so the button takes no space.
     */
    public void setBackButtonVisible(boolean isVisibility) {
        if(backButton != null){
            backButton.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        }else{
            if(isVisibility)
                addBackButton(backDrawableRes);
        }
    }

    /**
     * Opposite sense to setBackButtonVisible, and it never creates a button.
     */
    public void hideBackButton(boolean hide){
        if(backButton != null){
            backButton.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Removes the status-bar top padding set in initView and lowers the minimum height to the
     * dp2px value of 39 alone.
     */
    public void resetLayout() {
        setPadding(0, 0, 0, 0);
        setMinimumHeight(UIUtils.dp2px(getContext(), 39));
    }

}
