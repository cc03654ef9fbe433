/*
 * Shows the messages of one type in a pull-to-refresh list and lets the user delete all of them.
 * The type and title come from intent extras. onRequestData fetches page 1 with a limit of 200 in
 * a single request, both at start and on each pull. The result replaces the adapter contents and
 * is also kept in messages so that deletions can be applied locally. Deleting goes through a
 * confirm dialog, which stores its target in position before sending the delete request. That
 * request's success callback edits messages and re-feeds the adapter.
 */
package com.zendemex.doctor.ui.message;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendemex.base.widget.dialog.DialogUtils2;
import com.app.main.api.MessageDeleteRequest;
import api.profile.MessageListRequest;
import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.bean.ResponseDataBean;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.view.UIToast;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zendemex.base.view.AutoClearAnimationFrameLayout;
import com.zendemex.base.widgets.TopNavigationWidgets;
import com.zendemex.doctor.R;
import com.zendemex.doctor.adapter.MsgDetailListAdapter;
import com.zendemex.doctor.base.IActivity;
import com.zendemex.doctor.bean.MessageDetailBean;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailListActivity extends IActivity {


    public static final String KEY_TITLE = "title";
    /**
     * When this extra is absent, msgType falls back to "-1".
     */
    public static final String KEY_MSG_TYPE = "msgType";

    public String title;
    public String msgType;
    public View centerView;


    public TopNavigationWidgets topNavigation;
    public AutoClearAnimationFrameLayout autoClearLayout;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public MsgDetailListAdapter adapter;
    public List<MessageDetailBean> messages = new ArrayList<>();
    /**
     * Target of the pending delete, where -1 means all messages. It is written by showDeleteDialog
     * and read later by the delete callback.
     */
    public int position;

    @Override
    public int getContentView() {
        return R.layout.activity_messagedetail_list_layout;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onFindView() {
        centerView = findViewById(R.id.center);
        autoClearLayout = findViewById(com.zendemex.doctor.health_ui.R.id.autoclearanimation);
        topNavigation = findViewById(com.zendemex.doctor.health_ui.R.id.toolbar);
        recyclerView=findViewById(R.id.recyclerview);
        refreshLayout=findViewById(R.id.smart_ref);
    }

    @Override
    public void onInitView() {
        title = (String) getIntentExtra(KEY_TITLE, "消息");
        msgType = (String) getIntentExtra(KEY_MSG_TYPE, "-1");
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(adapter=new MsgDetailListAdapter(mActivity));
        topNavigation.setTitle(title);
        // A pull reruns the full request, so the list is replaced rather than appended.
        refreshLayout.setOnRefreshListener(refreshLayout -> onRequestData());
        // The loading state stays until a successful response stops it.
        autoClearLayout.showLoading();
    }

    @Override
    public void onSetListener() {

    }

    @Override
    public void onRequestData() {
        InternalTask task=new MessageListRequest();
        task.addParams("msgType",String.valueOf(msgType));
        task.addParams("page",String.valueOf(1));
        // Only this single page of up to 200 messages is fetched; no later pages are requested.
        task.addParams("limit",String.valueOf(200));
        disposables.add(HttpTool.start(task, new Response<ResponseDataBean<MessageDetailBean>>() {
            @Override
            public void onSuccess(ResponseDataBean<MessageDetailBean> response) {
                autoClearLayout.stop();
                refreshLayout.finishRefresh();
                adapter.setData(response.getList());
                // Keeps the response list so the delete callback can edit it and hand it back to
                // the adapter.
                messages=response.getList();
            }

            @Override
            public void onFailure(int code, String message) {
                refreshLayout.finishRefresh();
                UIToast.show(mActivity, message);
                // The empty state appears only when nothing is shown yet, so a failed refresh
                // leaves the earlier list in place.
                if(!adapter.hasData())
                    autoClearLayout.showEmpty("暂时没有消息哦~"
                            , R.drawable.icon_no_msg);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // Only the clear-all button is handled here, and it asks to delete everything by passing
        // -1.
        if(v.getId()==R.id.tv_clear_all)
            showDeleteDialog(-1);
    }

    public void showDeleteDialog(int position) {
        // Stored in the field because the delete response arrives later and reads it from there.
        this.position = position;
        DialogUtils2.show(mActivity, R.layout.dialog_leftoright_layout, (view, builder) -> {
            TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
            txtTitle.setText(position==-1?"确认删除全部消息吗？":"确认删除该消息吗");
            view.findViewById(R.id.btn_left).setOnClickListener(view1 -> builder.dismiss());
            view.findViewById(com.zendemex.base.R.id.btn_right).setOnClickListener(view1 -> {
                // Only the delete-all case sends a request; for any other position the dialog just
                // closes.
                if (position == -1) {
                    closeChatHintView();
                }
                builder.dismiss();
            });
        });
    }

    private void closeChatHintView(){
        InternalTask task=new MessageDeleteRequest();
        // The request carries only the message type, not a message id.
        task.addParams("msgType",String.valueOf(msgType));
        disposables.add(HttpTool.start(task, new Response<ResponseBean<Object>>() {
            @Override
            public void onSuccess(ResponseBean<Object> bean) {
                UIToast.show(mActivity,"删除成功");
                dismissLoadingDialog();
                // -1 表示已删除全部消息
                if (position == -1) {
                    messages.clear();
                } else {
                    // Removes by index, so position must lie within the current size of messages.
                    messages.remove(position);
                }
                // The edited list is handed back to the adapter to redraw it.
                adapter.setData(messages);
            }

            @Override
            public void onFailure(int code, String message) {
                UIToast.show(mActivity, message);
                dismissLoadingDialog();
            }
        }));
    }
}
