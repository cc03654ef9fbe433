/*
 * Binds message-detail beans into list rows, filling the title, the content text (empty when the
 * bean has no content) and the formatted creation time. convert runs for each row through the base
 * adapter, and the row's close button hands its position to the hosting screen's delete dialog.
 */
package com.zendemex.doctor.adapter;

import android.content.Context;
import android.view.View;

import com.dubmic.basic.utils.TimeUtils;
import com.zendemex.base.base.BaseRecycleAdapter;
import com.zendemex.base.base.BaseRecycleViewHolder;
import com.zendemex.doctor.R;
import com.zendemex.doctor.bean.MessageDetailBean;
import com.zendemex.doctor.ui.message.MessageDetailListActivity;

public class MsgDetailListAdapter extends BaseRecycleAdapter<MessageDetailBean> {

    public MsgDetailListAdapter(Context context){
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_message_detail_layout;
    }

    @Override
    public void convert(BaseRecycleViewHolder holder, MessageDetailBean item, final int position) {
        holder.setText(R.id.tv_message_title,item.getTitle());
        holder.setText(R.id.tv_message_content,item.getContent() != null ? item.getContent().getText() : "");
        holder.setText(R.id.tv_message_time,TimeUtils.formatDateTime(item.getCreateTime()));
        holder.getView(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only acts when the adapter was built with a MessageDetailListActivity
                // as its context; with any other context the close button does nothing. The
                // position passed is the one this row was bound with.
                if (context instanceof MessageDetailListActivity){
                    ((MessageDetailListActivity)context).showDeleteDialog(position);
                }
            }
        });
    }

}
