package com.zendemex.ws.dataitem

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.DisplayUtil
import app.util.ResourceUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.bean.ServiceConsultInfoBean
import com.zendemex.ws.ui.service.MyConsultServiceListActivity

/** The workbench's "my services" head (how many kinds of service are listed); a tap opens the service list. */
class ConsultServiceDataItem(val context: Context, val list: List<ServiceConsultInfoBean>?) :
    HealthDataItem<List<ServiceConsultInfoBean>, RecyclerView.ViewHolder>(list) {

    override fun getItemView(parent: ViewGroup): View = TextView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val pad = DisplayUtil.dpToPx(14f)
        setPadding(pad, pad, pad, pad)
        textSize = 16f
        setBackgroundColor(ResourceUtil.getColor(R.color.white))
        setTextColor(ResourceUtil.getColor(R.color.color_333333))
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = "我的服务(${list?.size ?: 0}) >"
        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, MyConsultServiceListActivity::class.java))
        }
    }
}
