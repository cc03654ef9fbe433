/*
 * Binds each ConsultParser to one date cell of item_consult_date_list, showing its month, day and
 * week text and marking the cell as selected from bean.hadSelect. The constructor's type string
 * sets the mode. Only when type equals WORKBENCH_HOME_TITLE is the service panel shown. In that
 * mode servicesStatus picks the panel's background and text colours, and setSelectView replaces
 * them with one highlighted style for selected cells. Colours and drawables are resolved through
 * the stored mContext on every bind.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.ConsultParser

/**
 * type is compared by value with WORKBENCH_HOME_TITLE only. Any other string, SERVICE_TIME_TITLE
 * included, gives a plain date cell with no service panel.
 */
class ConsultDateListAdapter(mContext: Context, val type: String) :
    BaseRecycleAdapter<ConsultParser>(mContext) {

    /**
     * Kept as a property because both convert and setSelectView resolve colours and drawables
     * through it.
     */
    val mContext: Context = mContext;

    /**
     * Callers pass one of these as type. convert checks only WORKBENCH_HOME_TITLE, so
     * SERVICE_TIME_TITLE behaves like any other value.
     */
    companion object {
        const val WORKBENCH_HOME_TITLE = "工作台主页";
        const val SERVICE_TIME_TITLE = "工作台时间段页面";
    }

    /**
     * Runs for each row and sets text, selection flags and colours from the bean alone, so the
     * result does not depend on what the views showed before.
     */
    override fun convert(
        holder: BaseRecycleViewHolder,
        bean: ConsultParser,
        position: Int
    ) {
        val rootView = holder.getView<View>(R.id.root_view)
        val time_month = holder.getView<AppCompatTextView>(R.id.tv_month)
        val time_day = holder.getView<AppCompatTextView>(R.id.tv_day)
        val time_week = holder.getView<AppCompatTextView>(R.id.tv_week)
        val ll_service_bg = holder.getView<LinearLayout>(R.id.ll_service_bg)
        val tv_service_status = holder.getView<AppCompatTextView>(R.id.tv_service_status)
        val tv_service_order_num = holder.getView<AppCompatTextView>(R.id.tv_service_order_num)
        // The root, month and week views receive hadSelect through isSelected, while the day text
        // is coloured explicitly just below.
        rootView.isSelected = bean.hadSelect;
        time_month.isSelected = bean.hadSelect;
        // Day colour rule: selected cells get white. Unselected cells at position 0 get
        // color_b582ff and all later positions get color_black_80, so an unselected cell at
        // position 3 is color_black_80.
        if (bean.hadSelect) {
            time_day.setTextColor(
                ResourcesCompat.getColor(
                    mContext.resources,
                    R.color.white,
                    null
                )
            )
        } else {
            if (position == 0) {
                time_day.setTextColor(
                    ResourcesCompat.getColor(
                        mContext.resources,
                        R.color.color_b582ff,
                        null
                    )
                )
            } else {
                time_day.setTextColor(
                    ResourcesCompat.getColor(
                        mContext.resources,
                        R.color.color_black_80,
                        null
                    )
                )
            }
        }
        time_week.isSelected = bean.hadSelect;
        time_month.text = bean.month;
        time_day.text = bean.day;
        time_week.text = bean.week;
        // The panel is made visible on every bind in home mode, so each status branch below only
        // has to set the label and the colours.
        if (type == WORKBENCH_HOME_TITLE) {  //工作台主页
            ll_service_bg.visibility = View.VISIBLE;
            // Status 0 hides the status label and shows only servicesNumber. Status 1 and any
            // other value show the label with the same text and differ only when unselected: 1
            // uses grey shape_f5f5f5_r4 with color_C4 text, others use shape_10b582ff_r4 with
            // color_654EA3.
            when (bean.servicesStatus) {
                0 -> {
                    tv_service_status.visibility = View.GONE;
                    tv_service_order_num.text = bean.servicesNumber;
                    // A selected cell gets the same look whatever its status.
                    if (bean.hadSelect) {
                        setSelectView(ll_service_bg, tv_service_status, tv_service_order_num);
                    } else {
                        ll_service_bg.background =
                            ContextCompat.getDrawable(this.mContext, R.drawable.shape_f5f5f5_r4);
                        // Only the number colour is set because the status label is GONE for
                        // status 0.
                        tv_service_order_num.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.color_666666
                            )
                        );
                    }

                }
                1 -> {
                    tv_service_status.visibility = View.VISIBLE;
                    tv_service_status.text = "服务";
                    tv_service_order_num.text = bean.servicesNumber;
                    if (bean.hadSelect) {
                        setSelectView(ll_service_bg, tv_service_status, tv_service_order_num);
                    } else {
                        ll_service_bg.background =
                            ContextCompat.getDrawable(this.mContext, R.drawable.shape_f5f5f5_r4);
                        tv_service_order_num.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.color_C4
                            )
                        );
                        tv_service_status.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.color_C4
                            )
                        );
                    }

                }
                else -> {
                    tv_service_status.visibility = View.VISIBLE;
                    tv_service_status.text = "服务";
                    tv_service_order_num.text = bean.servicesNumber;
                    if (bean.hadSelect) {
                        setSelectView(ll_service_bg, tv_service_status, tv_service_order_num);
                    } else {
                        ll_service_bg.background =
                            ContextCompat.getDrawable(this.mContext, R.drawable.shape_10b582ff_r4);
                        tv_service_order_num.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.color_654EA3
                            )
                        );
                        tv_service_status.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.color_654EA3
                            )
                        );
                    }
                }
            }


        } else { //工作台时间段页面
            // The panel is hidden in this mode, so servicesStatus and servicesNumber are never
            // read.
            ll_service_bg.visibility = View.GONE;
        }


    }

    /**
     * Applies the selected style: a white shape_ffffff_r4 background with both texts in
     * color_654EA3. The status colour is set even when that label is GONE.
     */
    private fun setSelectView(
        ll_service_bg: LinearLayout,
        tv_service_status: AppCompatTextView,
        tv_service_order_num: AppCompatTextView
    ) {
        ll_service_bg.background =
            ContextCompat.getDrawable(this.mContext, R.drawable.shape_ffffff_r4);
        tv_service_status.setTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.color_654EA3
            )
        );
        tv_service_order_num.setTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.color_654EA3
            )
        );
    }

    /**
     * The row layout must contain every id that convert looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_consult_date_list
    }
}
