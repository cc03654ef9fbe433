/*
 * Binds a list of reply choices to rows inflated from item_service_choose, writing each choice's
 * content text into tv_content. Row creation, the data list and clicks come from
 * BaseRecycleAdapter; this class only supplies the layout and the text.
 */
package com.zendemex.im.adapter;

import android.content.Context;

import com.zendemex.base.base.BaseRecycleAdapter;
import com.zendemex.base.base.BaseRecycleViewHolder;
import com.zendemex.doctor.R;
import com.zendemex.im.entity.MessageExtBean;

/** The replies a service-style chat message offers, one text row each. */
public class ServiceChooseAdapter extends BaseRecycleAdapter<MessageExtBean.DataBean.ReplayBean> {
    public ServiceChooseAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_service_choose;
    }

    @Override
    public void convert(BaseRecycleViewHolder holder, MessageExtBean.DataBean.ReplayBean bean, int position) {
        holder.setText(R.id.tv_content, bean.getContent());
    }
}
