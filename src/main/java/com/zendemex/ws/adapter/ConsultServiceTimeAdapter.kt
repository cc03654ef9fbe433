/*
 * Binds each ServiceTimeParse to one slot row of item_consult_service_time and routes its click to
 * the listener given through setOnClickListener2. bean.type picks the kind of slot: -1 hides the
 * coloured block, 0 draws a single one-row block, and any other type uses bean.location to draw
 * the top, middle or bottom piece of a block that spans several rows, or an empty slot. Clicks on
 * empty slots report startTime through onTimeClick. Clicks on block pieces report orderId, timeId
 * and a computed position through onTimeRangeClick. If no listener has been set, clicks do
 * nothing.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.ServiceTimeParse

class ConsultServiceTimeAdapter(mContext: Context) :
    BaseRecycleAdapter<ServiceTimeParse>(mContext) {

    /**
     * Host callbacks: onTimeRangeClick fires for rows that draw part of a block, and onTimeClick
     * fires for rows without one.
     */
    interface OnClickListener {
        public fun onTimeRangeClick(view: View, position: Int, orderId: Long, timeId: Long);
        public fun onTimeClick(startTime: Long);
    }

    /**
     * This is null until setOnClickListener2 is called. The handlers read this field at click
     * time, so a listener set after binding still receives clicks.
     */
    private var onClickListener: ConsultServiceTimeAdapter.OnClickListener? = null;
    val mContext: Context = mContext;

    /**
     * Every branch below installs a new itemView click handler, so a row never keeps the handler
     * of an earlier bean.
     */
    override fun convert(
        holder: BaseRecycleViewHolder,
        bean: ServiceTimeParse,
        position: Int
    ) {
        val tv_time_unit = holder.getView<AppCompatTextView>(R.id.tv_time_unit)
        val ll_bg = holder.getView<LinearLayout>(R.id.ll_bg)
        val tv_name = holder.getView<AppCompatTextView>(R.id.tv_name)
        val view_line = holder.getView<View>(R.id.view_line)
        when (bean.type) {
            -1 -> {
                // No block is drawn here; the row only offers its startTime when clicked.
                ll_bg.visibility = View.GONE;
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        onClickListener?.onTimeClick(bean.startTime);
                    }
                })
            }
            // Type 0 is a one-row block with a fixed label and the single-piece background, and it
            // always reports position 0.
            0 -> {
                tv_name.text = "预咨询";
                tv_name.visibility = View.VISIBLE;
                tv_time_unit.visibility = View.GONE;
                ll_bg.visibility = View.VISIBLE;
                ll_bg.background =
                    ContextCompat.getDrawable(this.mContext, R.drawable.service_time_bg_single);
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        onClickListener?.let {
                            it.onTimeRangeClick(
                                holder.itemView,
                                0,
                                bean.orderId,
                                bean.timeId
                            )
                        };
                    }
                })
            }
            else -> {


                ll_bg.visibility = View.VISIBLE;
                // location picks the block piece: 1 is the labelled top, 2 and 3 are middle, and 4
                // is the bottom with the time text and divider. Any other value is handled like an
                // empty slot.
                when (bean.location) {
                    4 -> {
                        tv_name.visibility = View.GONE;
                        tv_time_unit.visibility = View.VISIBLE;
                        // The time range and the duration text are joined by two spaces.
                        tv_time_unit.text = bean.timeRange + "  " + bean.durationStr;
                        ll_bg.background =
                            ContextCompat.getDrawable(
                                this.mContext,
                                R.drawable.service_time_bg_bottom
                            );
                        // The divider shows only under bottom pieces and empty slots. Top and
                        // middle pieces hide it so the block draws as one shape.
                        view_line.visibility = View.VISIBLE;
                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                onClickListener?.let {
                                    it.onTimeRangeClick(
                                        holder.itemView,
                                        0,
                                        bean.orderId,
                                        bean.timeId
                                    )
                                };
                            }
                        })
                    }
                    1 -> {
                        tv_name.text = "普通咨询";
                        tv_name.visibility = View.VISIBLE;
                        tv_time_unit.visibility = View.GONE;
                        ll_bg.background =
                            ContextCompat.getDrawable(this.mContext, R.drawable.service_time_bg_top);
                        view_line.visibility = View.GONE;
                        // click position depends on the consult duration
                        val position = when (bean.duration) {
                            // Worked values: duration 3000000L gives 1, 4500000L gives 2, and any
                            // other value, such as 6000000L, gives 3. This local position, not the
                            // one passed to convert, is what the click reports.
                            3000000L -> {
                                1
                            }
                            4500000L -> {
                                2
                            }
                            else -> {
                                3
                            }
                        }

                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                onClickListener?.let {
                                    it.onTimeRangeClick(
                                        holder.itemView,
                                        position, bean.orderId, bean.timeId
                                    )
                                };
                            }
                        })
                    }
                    2, 3 -> {
                        tv_name.visibility = View.GONE;
                        tv_time_unit.visibility = View.GONE;
                        ll_bg.background =
                            ContextCompat.getDrawable(
                                this.mContext,
                                R.drawable.service_time_bg_middle
                            );
                        view_line.visibility = View.GONE;
                        // For location 2 the value is 2 unless duration is 4500000L, in which case
                        // it is 1; location 3 always gives 1. For example, location 2 with
                        // 3000000L gives 2.
                        val position = if (bean.duration != 4500000L && bean.location == 2){
                            2
                        } else {
                            1
                        }
                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                onClickListener?.let {
                                    it.onTimeRangeClick(
                                        holder.itemView,
                                        position,
                                        bean.orderId,
                                        bean.timeId
                                    )
                                };
                            }
                        })
                    }
                    else -> {
                        // An unknown location hides the block and shows the divider. Its click
                        // behaves like type -1 and reports startTime.
                        ll_bg.visibility = View.GONE;
                        view_line.visibility = View.VISIBLE;
                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                onClickListener?.onTimeClick(bean.startTime);
                            }
                        })
                    }
                }
            }
        }

    }

    /**
     * Replaces any earlier listener. Rows that are already bound use the new one too, because
     * their handlers read the field when clicked.
     */
    fun setOnClickListener2(click: OnClickListener){
        this.onClickListener = click
    }

    /**
     * The row layout must contain tv_time_unit, ll_bg, tv_name and view_line.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_consult_service_time
    }
}
