/*
 * Base for message list screens that supplies the title bar, a vertical list and an area that
 * shows an empty placeholder. Subclasses provide the title, the adapter, the item listeners and
 * the page loading. Views are looked up in onFindView, the adapter is created and attached in
 * onInitView, and subclass listeners are bound in onSetListener. The first load runs as a refresh
 * from onRequestData. bindListeners and updateEmptyState both use adapter, which exists only after
 * onInitView has run.
 */
package com.zendemex.doctor.ui.message;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dubmic.basic.recycler.LinearLayoutManager;
import com.zendemex.base.BaseActivity;
import com.zendemex.base.BaseAdapter;
import com.zendemex.base.R;
import com.zendemex.base.view.AutoClearAnimationFrameLayout;
import com.zendemex.base.widgets.EmptyContentWidget;
import com.zendemex.base.widgets.TopNavigationWidgets;
import com.zendemex.doctor.bean.MessageDetailBean;

public abstract class BaseMessageDetailActivity extends BaseActivity {

    public TopNavigationWidgets topNavigation;
    public AutoClearAnimationFrameLayout autoClearLayout;

    public RecyclerView recyclerView;

    public BaseAdapter<MessageDetailBean, RecyclerView.ViewHolder> adapter;

    /**
     * Paging counter shared with subclasses; 0 means no page has been requested yet.
     */
    public int pageIndex = 0;

    public abstract String getPageTitle();

    public abstract void bindListeners();

    /**
     * No-op hook that subclasses may override.
     */
    public void onMessageAction(String action,String content) {

    }

    @Override
    public int getContentView() {
        return com.zendemex.doctor.R.layout.activity_message_detail;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public boolean onInitData() {
        return true;
    }

    @Override
    public void onFindView() {
        topNavigation = findViewById(R.id.top_toolbar);
        autoClearLayout = findViewById(com.zendemex.doctor.R.id.layout_msg);
        recyclerView = findViewById(com.zendemex.doctor.R.id.recyclerview);
    }

    @Override
    public void onInitView() {
        topNavigation.setTitle(getPageTitle());
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onSetListener() {
        bindListeners();
    }

    @Override
    public void onRequestData() {
        // The first load is a refresh, so subclasses reset paging and clear old items.
        loadData(true);
    }

    @Override
    public void onClick(View view) {
        // Any click routed to the activity closes it.
        finish();
    }

    public abstract void loadData(boolean refresh);

    public abstract BaseAdapter createAdapter();

    /**
     * Subclasses call this after each load. With zero items the list is hidden and the placeholder
     * shown; otherwise the placeholder area is hidden and the list shown.
     */
    public void updateEmptyState() {
        if (adapter.size() == 0) {
            showEmptyView("空空如也");
            recyclerView.setVisibility(View.GONE);
        } else {
            autoClearLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示空内容View
     */
    private void showEmptyView(String text) {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(this);
        emptyContentWidget.setText(text);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Removes the previous placeholder so that repeated empty results do not stack widgets.
        autoClearLayout.removeAllViews();
        autoClearLayout.addView(emptyContentWidget, layoutParams);
        if (autoClearLayout.getVisibility() != View.VISIBLE) {
            autoClearLayout.setVisibility(View.VISIBLE);
        }
    }
}
