/*
 * Holds a chat row that offers a list of service replies to choose from. bindReplays fills the
 * nested RecyclerView with a fresh ServiceChooseAdapter. When an entry is tapped, the chosen
 * ReplayBean goes to the ReplaySelectListener stored by setListener. That listener is kept apart
 * from the base class's click listener.
 */
package com.zendemex.im.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.recycler.OnItemClickListener;
import com.zendemex.doctor.R;
import com.zendemex.im.adapter.ServiceChooseAdapter;
import com.zendemex.im.entity.MessageExtBean;

import java.util.List;

public class ServiceStyleChatHolder extends BaseChatHolder {

    public LinearLayout contentLayout;

    public TextView titleView;

    public TextView tipsView;

    public RecyclerView recyclerView;

    public ServiceChooseAdapter adapter;

    /**
     * Separate from the inherited listener field: setListener(ReplaySelectListener) overloads the
     * base setter rather than replacing it, so both listeners can be set.
     */
    public ReplaySelectListener listener2;

    public ServiceStyleChatHolder(@NonNull View itemView) {
        super(itemView);
        contentLayout = itemView.findViewById(R.id.layout_content);
        titleView = itemView.findViewById(R.id.txt_title);
        tipsView = itemView.findViewById(com.zendemex.base.R.id.tv_tips);
        recyclerView = itemView.findViewById(R.id.rv_select);
    }

    public void bindReplays(Activity activity, List<MessageExtBean.DataBean.ReplayBean> list) {
        /* 选择服务回复 */
        adapter = new ServiceChooseAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setAdapter(adapter);
        adapter.addAll(list);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int type, View view, int position) {
                // listener2 is read at tap time, so it may be set after binding, but it must be
                // set before a reply is tapped because it is not null-checked.
                getListener(ServiceStyleChatHolder.this).onReplaySelected(adapter.getItem(position));
            }
        });
    }

    public void setListener(ReplaySelectListener listener) {
        listener2 = listener;
    }

    public static ReplaySelectListener getListener(ServiceStyleChatHolder holder) {
        return holder.listener2;
    }

    public interface ReplaySelectListener {
        void onReplaySelected(MessageExtBean.DataBean.ReplayBean bean);
    }
}
