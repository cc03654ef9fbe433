/*
 * Lists system or order messages in pages of 20 and opens a message's link when it is tapped. The
 * type and icon are read from the intent in onFindView. createAdapter passes icon to the adapter
 * and so relies on those extras having been read first. loadData is called by the base class as a
 * refresh and by the adapter's loading flow for later pages. updateEmptyState decides between the
 * list and the placeholder after every response.
 */
package com.zendemex.doctor.ui.message;

import android.text.TextUtils;
import android.view.View;

import api.profile.MessageListRequest;
import app.card.factory.SchemeRouter;
import com.dubmic.basic.bean.ResponseDataBean;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.view.UIToast;
import com.zendemex.base.BaseAdapter;
import com.zendemex.doctor.adapter.SystemMessageAdapter;
import com.zendemex.doctor.bean.MessageDetailBean;

public class SystemMessageActivity extends BaseMessageDetailActivity {
    /**
     * The default is overwritten in onFindView. If the extra is missing, type becomes null, the
     * title falls back to system messages and msgType is sent as null.
     */
    public String type = "1";
    public String icon="";

    @Override
    public void onFindView() {
        super.onFindView();
        type = getIntent().getStringExtra("type");
        icon=getIntent().getStringExtra("icon");
    }


    public String getPageName() {
        // "12" selects the order-message title; any other value, including null, gives system
        // messages.
        if ("12".equals(type)) {
            return "订单消息";
        }
        return "系统消息";
    }



    @Override
    public String getPageTitle() {
        if ("12".equals(type)) {
            return "订单消息";
        }
        return "系统消息";
    }

    @Override
    public BaseAdapter createAdapter() {
       return new SystemMessageAdapter(icon);
    }


    @Override
    public void bindListeners() {
        adapter.setOnItemClickListener(recyclerView, (int viewType, View v, int position) -> {
            switch (v.getId()) {
                default:
                    // Skips items that are null or have no content.
                    if(adapter.getItem(position)!=null&&adapter.getItem(position).getContent()!=null){
                        try {
                            // jumpUrl takes priority over scheme, and if both are empty nothing
                            // happens. Any exception thrown while opening shows a toast saying the
                            // message is no longer valid.
                            if(!TextUtils.isEmpty(adapter.getItem(position).getContent().getJumpUrl()))
                                SchemeRouter.getInstance().open(mActivity,adapter.getItem(position).getContent().getJumpUrl());
                            else if(!TextUtils.isEmpty(adapter.getItem(position).getContent().getScheme()))
                                SchemeRouter.getInstance().open(mActivity,adapter.getItem(position).getContent().getScheme());
                        }catch (Exception e){
                            UIToast.show(this,"该消息失效");
                        }
                    }

                    break;
            }
        });
    }

    @Override
    public void loadData(boolean isRefresh) {
        if (isRefresh) {
            // Reset to 0 so the pre-increment below requests page 1.
            pageIndex = 0;
        }
        InternalTask internalTask = new MessageListRequest();
        internalTask.addParams("msgType", type);
        // Pre-increment: a refresh sends page 1, the next load page 2, and so on. The counter
        // advances even if the request fails.
        internalTask.addParams("page", String.valueOf(++pageIndex));
        internalTask.addParams("limit", "20");
        disposables.add(HttpTool.start(internalTask, new Response<ResponseDataBean<MessageDetailBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<MessageDetailBean> response) {
                if (isRefresh) {
                    // Clearing in the callback rather than before the request keeps old items
                    // visible until new ones arrive.
                    adapter.clear();
                }
                adapter.addAll(response.getList());
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }

            @Override
            public void onFailure(int code, String message) {
                if (isRefresh) {
                    adapter.clear();
                }
                // After a failure the adapter is told it cannot load more pages.
                adapter.setCanLoading(false, true);
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }

            @Override
            public void onWillComplete(int code) {

            }
        }));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
