/*
 * Builds a bottom tab bar over the content view held as this frame's first child, choosing one of
 * two layouts by useSelfBg, and sends each tab click through notifyTabSelected to one external
 * listener and, unless outCareSelect is set, to every tab view. inflateTabs is the entry point: it
 * drops all children above index 0, unregisters old tab views, then adds a background, a container
 * of tab views sized from the screen width and, in the default layout, a divider. Style fields are
 * read only while these views are built, so setters must run before inflateTabs. The offset
 * methods slide the tagged container by its top padding, tracked in tabOffset.
 */
package com.zendemex.doctor.health_ui.tab.bottom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.log.Log;
import com.google.gson.Gson;
import com.zendemex.doctor.health_ui.R;

import app.consult.prefs.LogUtil;
import app.util.DisplayUtil;
import app.util.ViewUtil;
import app.tab.TabLayout;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RainTabBottomLayout extends FrameLayout implements TabLayout<RainTabBottomView, RainTabBottomInfo<?>> {

    public static final String LOG_TAG = "RainTabBottomLayout";

    /**
     * Tag set on the container added by inflateTabs, which is the tab frame or, when useSelfBg is
     * set, its outer wrapper; findTab and the offset methods locate it with findViewWithTag, which
     * returns the first match.
     */
    public static final String TAG_BOTTOM_TAB = "tag_bottom_tab";
    /**
     * Tag of the background image added when useSelfBg is false.
     */
    public static final String TAG_BOTTOM_BG = "tag_bottom_bg";

    /**
     * Every tab view built by addTabBar or addBottomBgTab is registered here so it can restyle
     * itself on selection; inflateTabs removes entries that are tab views before adding the new
     * set, leaving any other listener in place.
     */
    public final List<OnTabSelectedListener<RainTabBottomInfo<?>>> tabListeners = new ArrayList<>();

    /**
     * Single external listener; addOnTabSelectedListener replaces it rather than appending, and it
     * is told of each selection before the tab views are.
     */
    public OnTabSelectedListener<RainTabBottomInfo<?>> tabSelectListener;

    /**
     * Filled only by addBottomBgTab, where the tagged container does not hold tab views directly;
     * findTabView searches it instead.
     */
    public List<RainTabBottomView> tabViews;

    /**
     * Null until the first selection, so the first notification reports a null previous tab.
     */
    public RainTabBottomInfo<?> currentTabInfo;

    /**
     * Pixel offset of the tab container: negative while scrolling away, set to the positive bar
     * height once fully hidden, and 0 when shown; its absolute value is used as the container's
     * top padding.
     */
    public int tabOffset;

    /**
     * When true, notifyTabSelected tells only the external listener and neither restyles tabs nor
     * advances currentTabInfo.
     */
    public boolean outCareSelect = false;

    public List<? extends RainTabBottomInfo<?>> infoList;

    /**
     * Cleared by restoreTabBar and checked on each of its steps to stop early.
     */
    public boolean listScroll = false;

    // ============= 以下为自定义样式属性
    public int bottomTabHeight = 50;

    /**
     * Alpha applied to the background image and the divider, not to the tab views.
     */
    public float tabAlpha = 0.8f;

    /**
     * Pixel margins: the XML attributes give pixel sizes, while setLeftMargin and setRightMargin
     * convert from dp; the tab area width is the screen width minus both.
     */
    public int leftMargin = 9, rightMargin = 9;

    public int bottomDividerColor = Color.parseColor("#000000");

    /**
     * Divider thickness in dp, also subtracted from the bar height to place the divider on the
     * bar's top edge.
     */
    public float bottomDividerHeight = 0.5f;

    /**
     * Background colour used only when tabBackgroundDrawable is 0.
     */
    public int tabBackgroundColor = Color.parseColor("#000000");

    /**
     * Makes inflateTabs use addBottomBgTab instead of the image, tab bar and content-padding path.
     */
    public boolean useSelfBg = false;

    /**
     * Drawable resource id for the tab background; 0 means none and falls back to
     * tabBackgroundColor.
     */
    public int tabBackgroundDrawable = 0;

    public RainTabBottomLayout(@NonNull Context context) {
        this(context, null);
    }

    public RainTabBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RainTabBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttrs(attrs);
    }

    /**
     * Only three attributes are read, and other style fields keep their defaults unless set in
     * code; missing margins read as 0 px, replacing the field defaults of 9. The TypedArray is
     * recycled after reading, as the framework requires.
     */
    private void readStyleAttrs(@Nullable AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RainTabBottomLayout);
        useSelfBg = ta.getBoolean(R.styleable.RainTabBottomLayout_tab_self_bg, false);
        leftMargin = ta.getDimensionPixelSize(R.styleable.RainTabBottomLayout_tab_leftMargin, 0);
        rightMargin = ta.getDimensionPixelSize(R.styleable.RainTabBottomLayout_tab_rightMargin, 0);
        ta.recycle();
    }

    /**
     * Looks a tab up by identity of its info object. In the default layout the tagged container
     * holds the tab views directly, so the loop finds them; in the self-background layout the
     * tagged view is a wrapper whose children are an image and a frame, the loop matches nothing
     * and findTabView searches tabViews. Returns null when neither matches.
     */
    @Override
    public RainTabBottomView findTab(RainTabBottomInfo<?> info) {
        ViewGroup ViewGroup = (ViewGroup) findViewWithTag(TAG_BOTTOM_TAB);
        if (ViewGroup == null) {
            return findTabView(info);
        }
        for (int i = 0; i < ViewGroup.getChildCount(); i++) {
            if (ViewGroup.getChildAt(i) instanceof RainTabBottomView) {
                RainTabBottomView tabView = (RainTabBottomView) ViewGroup.getChildAt(i);
                if (tabView.getTabInfo() == info) {
                    return tabView;
                }
            }
        }
        return findTabView(info);
    }

    /**
     * Selects through the same path as a click, so listeners and tab styles update and
     * currentTabInfo becomes defaultInfo unless outCareSelect is set.
     */
    @Override
    public void defaultSelected(RainTabBottomInfo<?> defaultInfo) {
        notifyTabSelected(defaultInfo);
        Log.d("mylog", "defaultSelected ---- onTabSelect");
    }

    /**
     * @param infoList not null
     */
    @Override
    public void inflateTabs(@NotNull List<? extends RainTabBottomInfo<?>> infoList) {
        Log.d("mylog", "inflaterInfo ---- 139");
        // An empty list leaves existing tabs and infoList untouched, and also guards the division
        // by infoList.size() in both tab builders.
        if (infoList.isEmpty()) {
            return;
        }
        this.infoList = infoList;
        // Iterating from the end keeps the remaining indices valid while views are removed.
        for (int i = getChildCount() - 1; i > 0; i -- ) {
            removeViewAt(i);  //此处i>0是为了保留最底下一层的view,这样在重新设置tab时view就不会全部被移除
        }
        // The iterator's remove lets the list be edited while walking it without
        // ConcurrentModificationException; the old tab views have left the hierarchy and must not
        // keep receiving selections.
        Iterator<OnTabSelectedListener<RainTabBottomInfo<?>>> iterator = tabListeners.iterator();
        while (iterator.hasNext()) {
            OnTabSelectedListener<RainTabBottomInfo<?>> listener = iterator.next();
            if (listener instanceof RainTabBottomView) {
                iterator.remove();//将历史的监听移除
            }
        }

        // This path applies no content padding; its wrapper hangs half below the bottom edge
        // instead.
        if (useSelfBg) {
            addBottomBgTab();
        } else {
            // The call order sets the stacking: background first, then divider and tab container
            // inside addTabBar, then padding on child 0.
            addBottomBgImage();
            addTabBar();
            applyContentPadding();   //给内容加padding撑开,防止内容被tab挡住
        }

    }

    /**
     * 获取当前的tabInfo
     */
    public RainTabBottomInfo<?> getCurrentTabInfo() {
        return currentTabInfo;
    }

    /**
     * 获取所有的tabInfo
     */
    public List<? extends RainTabBottomInfo<?>> getInfoList() {
        return infoList;
    }

    /**
     * 设置监听
     *
     * @param listener not null
     */
    @Override
    public void addOnTabSelectedListener(@NotNull OnTabSelectedListener<RainTabBottomInfo<?>> listener) {
        this.tabSelectListener = listener;
    }

    private void addDivider(){
        View divider = new View(getContext());
        divider.setBackgroundColor(bottomDividerColor);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.INSTANCE.dpToPx(bottomDividerHeight));
        params.gravity = Gravity.BOTTOM;
        // Puts the divider on the bar's top edge: with the defaults its bottom sits 50 - 0.5 =
        // 49.5 dp up and it is 0.5 dp tall, spanning 49.5 to 50 dp.
        params.bottomMargin = DisplayUtil.INSTANCE.dpToPx(bottomTabHeight - bottomDividerHeight);
        divider.setAlpha(tabAlpha);

        addView(divider, params);
    }

    private void addBottomBgImage() {
        AppCompatImageView imageView = (AppCompatImageView) LayoutInflater.from(getContext()).inflate(R.layout.rain_layout_tab_image, null);
        // Full tab-area width (screen width minus both pixel margins) by the bar height, pinned to
        // the bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.INSTANCE.getScreenWidth() - leftMargin - rightMargin, DisplayUtil.INSTANCE.dpToPx(bottomTabHeight));
        params.gravity = android.view.Gravity.BOTTOM;
        params.leftMargin = leftMargin;
        params.rightMargin =rightMargin;
        // A drawable resource takes precedence over the plain colour.
        if(tabBackgroundDrawable != 0){
            imageView.setBackground(ResourcesCompat.getDrawable(getResources(), tabBackgroundDrawable, null));
        }else {
            imageView.setBackgroundColor(tabBackgroundColor);
        }
        imageView.setAlpha(tabAlpha);
        imageView.setTag(TAG_BOTTOM_BG);
        addView(imageView, params);
    }

    /**
     * 添加tab
     */
    private void addTabBar() {
        int width = DisplayUtil.INSTANCE.getScreenWidth() - leftMargin - rightMargin;
        // Integer division: a 1080 px area over 4 tabs gives 270 px each; over 7 it gives 154,
        // leaving 2 px unused at the right.
        int tabWidth = width / infoList.size();
        int tabHeight = DisplayUtil.INSTANCE.dpToPx(bottomTabHeight);
        FrameLayout frameLayout = new FrameLayout(getContext());

        for (int i = 0; i < infoList.size(); i++) {
            RainTabBottomInfo<?> info = infoList.get(i);
            RainTabBottomView tabBottomView = new RainTabBottomView(getContext());
            // Each tab listens for selections so it can restyle itself; setTabInfo then draws its
            // unselected look.
            tabListeners.add(tabBottomView);
            tabBottomView.setTabInfo(info);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tabWidth, tabHeight); //新tab的size;
            params.gravity = Gravity.BOTTOM;
            // Tabs sit side by side through their left margins inside a FrameLayout; with 270 px
            // tabs the third starts at 540 px.
            params.leftMargin = i * tabWidth;

            frameLayout.addView(tabBottomView, params);
            // The lambda captures this tab's info, which notifyTabSelected and the tab views
            // compare by identity.
            tabBottomView.setOnClickListener(v -> {
                notifyTabSelected(info);

                Log.d("mylog","setOnClickListener 232 ---- onTabSelect");
            });
        }
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(width, tabHeight); //新layout 的size
        newParams.gravity = android.view.Gravity.BOTTOM;
        newParams.leftMargin = leftMargin;
        newParams.rightMargin =rightMargin;

        // Added before the container so the container draws above the divider.
        addDivider();

        frameLayout.setTag(TAG_BOTTOM_TAB);
        frameLayout.setBackground(null);
        addView(frameLayout, newParams);
    }

    private void addBottomBgTab() {
        Log.d("mylog", "addBottomBgTab ---- 169");
        // Used as the inner frame's left and right padding, so tabs share the area minus 20 dp.
        int ends = DisplayUtil.INSTANCE.dpToPx(10);
        int bottoms = DisplayUtil.INSTANCE.dpToPx(10);
        int width = DisplayUtil.INSTANCE.getScreenWidth() - leftMargin - rightMargin;
        // Example: a 1080 px area with 10 dp = 30 px on each side leaves 1020 px, giving 204 px
        // for each of 5 tabs.
        int tabWidth = (width - ends - bottoms) / infoList.size();
        int tabHeight = DisplayUtil.INSTANCE.dpToPx(bottomTabHeight);

        // A reused list is cleared so findTabView only sees the current tabs.
        if (tabViews == null) {
            tabViews = new ArrayList<>(infoList.size());
        } else {
            tabViews.clear();
        }
        FrameLayout parent = new FrameLayout(getContext());
        // The image is added first so the tab frame draws over it.
        addTabBgImage(parent);

        FrameLayout frameLayout = new FrameLayout(getContext());

        frameLayout.setPadding(ends, 0, bottoms, 0);

        for (int i = 0; i < infoList.size(); i++) {
            RainTabBottomInfo<?> info = infoList.get(i);
            RainTabBottomView tabBottomView = new RainTabBottomView(getContext());
            tabListeners.add(tabBottomView);
            tabBottomView.setTabInfo(info);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tabWidth, tabHeight); //新tab的size;
            params.gravity = Gravity.BOTTOM;
            if( i != 0){
                params.leftMargin = i * tabWidth;
            }
            // Raises each tab 12 dp above the bottom of its frame.
            params.bottomMargin = DisplayUtil.INSTANCE.dpToPx(12);

            frameLayout.addView(tabBottomView, params);
            tabViews.add(tabBottomView);
            tabBottomView.setOnClickListener(v -> {
                notifyTabSelected(info);
                Log.d("mylog","setOnClickListener 198 ---- onTabSelect");
            });
        }
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(width, tabHeight); //新layout 的size
        newParams.gravity = android.view.Gravity.TOP;
        newParams.leftMargin = leftMargin;
        newParams.rightMargin =rightMargin;
        parent.addView(frameLayout, newParams);

        // The wrapper is twice the bar height and pushed down one bar height by the negative
        // bottom margin, so its top half, where the image and tab frame sit with TOP gravity,
        // shows at the bottom of this layout while its lower half lies below the edge.
        FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(DisplayUtil.INSTANCE.getScreenWidth(), tabHeight * 2); //新layout 的size
        parentParams.gravity = android.view.Gravity.BOTTOM;
        parentParams.bottomMargin = -toPixels(bottomTabHeight);
        // The tag goes on this wrapper, so the offset methods pad the wrapper rather than the
        // inner tab frame.
        parent.setTag(TAG_BOTTOM_TAB);
        parent.setBackground(null);
        addView(parent, parentParams);

    }

    /**
     * Same sizing and colour choice as addBottomBgImage, but top-aligned, untagged and added to
     * the given parent.
     */
    private void addTabBgImage(ViewGroup parent) {
        AppCompatImageView imageView = (AppCompatImageView) LayoutInflater.from(getContext()).inflate(R.layout.rain_layout_tab_image, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.INSTANCE.getScreenWidth() - leftMargin - rightMargin, DisplayUtil.INSTANCE.dpToPx(bottomTabHeight));
        params.gravity = android.view.Gravity.TOP;
        params.leftMargin = leftMargin;
        params.rightMargin =rightMargin;
        if(tabBackgroundDrawable != 0){
            imageView.setBackground(ResourcesCompat.getDrawable(getResources(), tabBackgroundDrawable, null));
        }else {
            imageView.setBackgroundColor(tabBackgroundColor);
        }
        imageView.setAlpha(tabAlpha);

        parent.addView(imageView, params);
    }

    private void addTabBgLayout() {
        if (!(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup contentView = getContentView();

        contentView.setPadding(0,0,0, DisplayUtil.INSTANCE.dpToPx(bottomTabHeight));
        contentView.setClipToPadding(false);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.rain_layout_tab_bg, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.INSTANCE.getScreenWidth() - leftMargin - rightMargin, DisplayUtil.INSTANCE.dpToPx(bottomTabHeight));
        params.gravity = Gravity.BOTTOM;
        view.setBackgroundColor(tabBackgroundColor);
        view.setAlpha(0.0f);

        addView(view, 1, params);
    }

    /**
     * Search order is RecyclerView, then ScrollView, then AbsListView, each through
     * ViewUtil.findChildView on child 0, with child 0 itself when none matches; callers must have
     * checked that child 0 is a ViewGroup.
     */
    private ViewGroup getContentView(){
        ViewGroup child = (ViewGroup) getChildAt(0);
        ViewGroup contentView;
        contentView = ViewUtil.INSTANCE.findChildView(child, RecyclerView.class);
        if (contentView == null) {
            contentView = ViewUtil.INSTANCE.findChildView(child, ScrollView.class);
        }
        if (contentView == null) {
            contentView = ViewUtil.INSTANCE.findChildView(child, AbsListView.class);
        }
        if (contentView == null) {
            contentView = child;
        }
        return contentView;
    }

    /**
     * Gives the scrolling view, found in the same order as getContentView, or child 0 itself, a
     * bottom padding of one bar height with clipToPadding off, so content draws under the bar yet
     * its end can scroll clear of it. Left, top and right padding are reset to 0. Does nothing
     * when child 0 is not a ViewGroup.
     */
    private void applyContentPadding() {
        if (!(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup child = (ViewGroup) getChildAt(0);
        ViewGroup contentView;
        contentView = ViewUtil.INSTANCE.findChildView(child, RecyclerView.class);
        if (contentView == null) {
            contentView = ViewUtil.INSTANCE.findChildView(child, ScrollView.class);
        }
        if (contentView == null) {
            contentView = ViewUtil.INSTANCE.findChildView(child, AbsListView.class);
        }
        if (contentView == null) {
            child.setPadding(0, 0, 0, DisplayUtil.INSTANCE.dpToPx(bottomTabHeight));
            child.setClipToPadding(false);
        } else {
            contentView.setPadding(0,0,0, DisplayUtil.INSTANCE.dpToPx(bottomTabHeight));
            contentView.setClipToPadding(false);
        }
    }

    /**
     * The index comes from infoList.indexOf, which compares with equals and gives -1 for an info
     * not in the list. The external listener is called first, and currentTabInfo is advanced only
     * after every tab view has run, so all of them compare against the same old selection.
     */
    private void notifyTabSelected(RainTabBottomInfo<?> nextInfo) {
        if (tabSelectListener != null) {
            tabSelectListener.onTabSelected(
                    infoList.indexOf(nextInfo),
                    currentTabInfo,
                    nextInfo
            );
        }

        if(outCareSelect){  //外部自己处理选中状态
            return;
        }

        for (OnTabSelectedListener<RainTabBottomInfo<?>> tabListener : tabListeners) {                             //tab自己监听
            tabListener.onTabSelected(
                    infoList.indexOf(nextInfo),
                    currentTabInfo,
                    nextInfo
            );
        }

        currentTabInfo = nextInfo;
    }


    /**
     * 将dp转换为px
     */
    private int toPixels(int dp) {
        return DisplayUtil.INSTANCE.dpToPx(dp);
    }

    /**
     * 滚动底部tab
     */
    public void scrollTabBarOffset(int offsetPx) {
        // Hides the bar step by step: each positive offsetPx moves tabOffset further negative and
        // the top padding pushes the container's content down. With a 150 px bar, calls of 40 go
        // 0, -40, -80, -120, then -160, which passes the limit, so tabOffset becomes +150, padding
        // 150 and the container GONE; further calls return at the first check.
        try {
            FrameLayout frameLayout = (FrameLayout) findViewWithTag(TAG_BOTTOM_TAB);
            if (frameLayout != null) {
                if (Math.abs(tabOffset) >= toPixels(bottomTabHeight)) {

                    return;    //移出屏幕（中偏下位置）
                }
                tabOffset = tabOffset - offsetPx;
                if (Math.abs(tabOffset) >= toPixels(bottomTabHeight)) {  //超出最底下界限时
                    tabOffset = toPixels(bottomTabHeight);
                    frameLayout.setVisibility(GONE);
                } else if (frameLayout.getVisibility() != VISIBLE) {
                    frameLayout.setVisibility(VISIBLE);
                }
                frameLayout.setPadding(0, Math.abs(tabOffset), 0, 0);
            }
        } catch (Exception e) {
            // Any exception is logged with Gson-serialised details and the bar is left as it was.
            LogUtil.e(LOG_TAG,"隐藏tab出bug了，异常信息是" + new Gson().toJson(e));
        }
    }

    /**
     * Reveals the bar: forces the container visible, adds offsetPx to tabOffset, clamps it at 0
     * from below and pads by its absolute value. After a full hide tabOffset is +150, so
     * showTabBarOffset(-30) gives 120 and padding 120; at 0 it returns without touching the
     * padding.
     */
    public void showTabBarOffset(int offsetPx) {
        try {
            FrameLayout frameLayout = (FrameLayout) findViewWithTag(TAG_BOTTOM_TAB);
            if (frameLayout != null) {

                if (frameLayout.getVisibility() != VISIBLE) {
                    frameLayout.setVisibility(VISIBLE);
                }
                if (tabOffset == 0) {
                    return;    //移入屏幕时
                }

                tabOffset = tabOffset + offsetPx;
                if (tabOffset < 0) {
                    tabOffset = 0;
                }
                frameLayout.setPadding(0, Math.abs(tabOffset), 0, 0);
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG,"显示tab出bug了，异常信息是" + new Gson().toJson(e));
        }
    }

    /**
     * 复原底部tab
     */
    public void restoreTabBar() {
        // Steps by one pixel per showTabBarOffset call, so from a fully hidden 150 px offset it
        // takes 150 calls to reach 0; the loop exits early if listScroll turns true.
        listScroll = false;
        while (tabOffset != 0) {
            if(listScroll){
                break;
            }
            showTabBarOffset(-1);
        }
    }

    /**
     * Identity search in tabViews, which only addBottomBgTab fills; returns null for a null or
     * empty list or no match.
     */
    private RainTabBottomView findTabView(RainTabBottomInfo<?> tabInfo) {
        if (tabViews == null || tabViews.size() == 0) {
            return null;
        }
        for (int i = 0; i < tabViews.size(); i++) {
            RainTabBottomView tabBottomView = tabViews.get(i);
            if (tabBottomView.getTabInfo() == tabInfo) {
                return tabBottomView;
            }
        }

        return null;
    }

    // =================== 以下为自定义样式
    public int getBottomTabHeight() {
        return bottomTabHeight;
    }

    /**
     * Read in dp by every builder and by the offset methods; a change after inflateTabs leaves
     * built views as they are but changes the limit used by scrollTabBarOffset.
     */
    public void setBottomTabHeight(int bottomTabHeight) {
        this.bottomTabHeight = bottomTabHeight;
    }

    public float getTabAlpha() {
        return tabAlpha;
    }

    public void setTabAlpha(float tabAlpha) {
        this.tabAlpha = tabAlpha;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    /**
     * Takes dp and stores pixels, while getLeftMargin returns pixels; takes effect on the next
     * inflateTabs.
     */
    public void setLeftMargin(int leftMargin) {
        this.leftMargin = DisplayUtil.INSTANCE.dpToPx(leftMargin);
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = DisplayUtil.INSTANCE.dpToPx(rightMargin);
    }

    public int getBottomDividerColor() {
        return bottomDividerColor;
    }

    public void setBottomDividerColor(int bottomDividerColor) {
        this.bottomDividerColor = bottomDividerColor;
    }

    public float getBottomDividerHeight() {
        return bottomDividerHeight;
    }

    public void setBottomDividerHeight(float bottomDividerHeight) {
        this.bottomDividerHeight = bottomDividerHeight;
    }

    public int getTabBackgroundColor() {
        return tabBackgroundColor;
    }

    public void setTabBackgroundColor(int tabBackgroundColor) {
        this.tabBackgroundColor = tabBackgroundColor;
    }

    public int getTabBackgroundDrawable() {
        return tabBackgroundDrawable;
    }

    public void setTabBackgroundDrawable(int tabBackgroundDrawable) {
        this.tabBackgroundDrawable = tabBackgroundDrawable;
    }

    public boolean isUseSelfBg() {
        return useSelfBg;
    }

    public void setUseSelfBg(boolean useSelfBg) {
        this.useSelfBg = useSelfBg;
    }

    /**
     * Replaces the list used by indexOf in notifyTabSelected and returned by getInfoList, without
     * rebuilding the tabs.
     */
    public void setInfoList(List<? extends RainTabBottomInfo<?>> infoList) {
        this.infoList = infoList;
    }

    public void setListScroll(boolean listScroll) {
        this.listScroll = listScroll;
    }

    public void setOutCareSelect(boolean outCareSelect) {
        this.outCareSelect = outCareSelect;
    }
}
