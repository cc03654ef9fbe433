/*
 * Binds order entries to a RecyclerView, choosing a layout and holder class from each entry's
 * status. getItemViewType returns the status; onCreateViewHolder inflates the matching layout;
 * convert reads the view type again and casts the holder to the same class, so both switch
 * statements must list the same status values. Every holder shows the entry's title and text.
 * Status 5 adds a copy button, 11 runs the action stored by setFixListener, and 12 shows a toast;
 * any status not listed falls through to ViewHolder13.
 */
package com.zendemex.doctor.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.dubmic.basic.view.UIToast
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.ConsultOrPourOrderEnttiy

class DoctorOrderAdapter(val mContext: Context) : BaseRecycleAdapter<ConsultOrPourOrderEnttiy.Entry>(mContext) {

    /**
     * onCreateViewHolder below inflates its own layout for each view type, and this id matches
     * only the status 2 layout.
     */
    override fun getLayoutId() = R.layout.item_doctor_order_2

    /**
     * Null until setFixListener is called. It is read when the button is clicked, not when the
     * holder is bound, so setting it later still reaches holders that are already on screen.
     */
    private var mFixAction: (() -> Unit)? = null

    // The order status selects the item layout
    override fun getItemViewType(position: Int) = data[position].status

    /**
     * For example, status 7 inflates item_doctor_order_7 into ViewHolder7, while status 4 matches
     * no branch and gets item_doctor_order_13 with ViewHolder13. The view is inflated with
     * attachToRoot set to false so that the RecyclerView can attach it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            when (viewType) {
                2 -> ViewHolder2(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_doctor_order_2, parent, false))
                3 -> ViewHolder3(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_doctor_order_3, parent, false))
                5 -> ViewHolder5(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_doctor_order_5, parent, false))
                7 -> ViewHolder7(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_doctor_order_7, parent, false))
                11 -> ViewHolder11(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_doctor_order_11, parent, false))
                12 -> ViewHolder12(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_doctor_order_12, parent, false))
                else -> ViewHolder13(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_doctor_order_13, parent, false))
            }

    /**
     * Each cast must name the same class that onCreateViewHolder built for this status. A status
     * added to only one of the two switches would send a holder of another class here, and the
     * cast would throw a ClassCastException.
     */
    override fun convert(holder: BaseRecycleViewHolder?, bean: ConsultOrPourOrderEnttiy.Entry, position: Int) {
        when (getItemViewType(position)) {
            2 -> (holder as ViewHolder2).bindData(bean, position)
            3 -> (holder as ViewHolder3).bindData(bean, position)
            5 -> (holder as ViewHolder5).bindData(bean, position)
            7 -> (holder as ViewHolder7).bindData(bean, position)
            11 -> (holder as ViewHolder11).bindData(bean, position)
            12 -> (holder as ViewHolder12).bindData(bean, position)
            else -> (holder as ViewHolder13).bindData(bean, position)
        }
    }

    inner class ViewHolder2(mContext: Context, itemView: View) : BaseRecycleViewHolder(itemView, mContext) {
        private val tvTitle = getView(R.id.txt_title) as AppCompatTextView
        private val tvTxt = getView(R.id.txt_txt) as AppCompatTextView

        fun bindData(bean: ConsultOrPourOrderEnttiy.Entry, position: Int) {
            tvTitle.text = bean.title
            tvTxt.text = bean.text
        }
    }

    inner class ViewHolder3(mContext: Context, itemView: View) : BaseRecycleViewHolder(itemView, mContext) {
        private val tvTitle = getView(R.id.txt_title) as AppCompatTextView
        private val tvTxt = getView(R.id.txt_txt) as AppCompatTextView

        fun bindData(bean: ConsultOrPourOrderEnttiy.Entry, position: Int) {
            tvTitle.text = bean.title
            tvTxt.text = bean.text
        }
    }

    inner class ViewHolder5(mContext: Context, itemView: View) : BaseRecycleViewHolder(itemView, mContext) {
        private val tvTitle = getView(R.id.txt_title) as AppCompatTextView
        private val tvTxt = getView(R.id.txt_txt) as AppCompatTextView
        private val btnCopy = getView(R.id.btn_copy) as Button

        fun bindData(bean: ConsultOrPourOrderEnttiy.Entry, position: Int) {
            tvTitle.text = bean.title
            tvTxt.text = bean.text
            // The listener is replaced on every bind, so a recycled holder copies the text of the
            // entry it now shows, not the text of an earlier one.
            btnCopy.setOnClickListener {
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                        .setPrimaryClip(ClipData.newPlainText("Label", bean.text))
                // The toast tells the user that the order number was copied to the clipboard.
                UIToast.show(context, "订单号已经复制到粘贴板")
            }
        }
    }

    inner class ViewHolder7(mContext: Context, itemView: View) : BaseRecycleViewHolder(itemView, mContext) {
        private val tvTitle = getView(R.id.txt_title) as AppCompatTextView
        private val tvTxt = getView(R.id.txt_txt) as AppCompatTextView
        fun bindData(bean: ConsultOrPourOrderEnttiy.Entry, position: Int) {
            tvTitle.text = bean.title
            tvTxt.text = bean.text
        }
    }

    inner class ViewHolder11(mContext: Context, itemView: View) : BaseRecycleViewHolder(itemView, mContext) {
        private val tvTitle = getView(R.id.txt_title) as AppCompatTextView
        private val tvTxt = getView(R.id.txt_txt) as AppCompatTextView
        private val fxTime = getView(R.id.btn_fix_time) as Button

        fun bindData(bean: ConsultOrPourOrderEnttiy.Entry, position: Int) {
            tvTitle.text = bean.title
            tvTxt.text = bean.text
            // The safe call makes the click do nothing while no action is set. The action takes no
            // arguments, so it is not told which entry or position was clicked.
            fxTime.setOnClickListener {
                mFixAction?.invoke()
            }
        }
    }

    inner class ViewHolder12(mContext: Context, itemView: View) : BaseRecycleViewHolder(itemView, mContext) {
        private val tvTitle = getView(R.id.txt_title) as AppCompatTextView
        private val tvTxt = getView(R.id.txt_txt) as AppCompatTextView
        private val fxTime = getView(R.id.btn_fix_time) as Button

        fun bindData(bean: ConsultOrPourOrderEnttiy.Entry, position: Int) {
            tvTitle.text = bean.title
            tvTxt.text = bean.text
            // The button only shows a toast saying that the service time can be changed only once.
            // It never calls mFixAction.
            fxTime.setOnClickListener {
                UIToast.show(context, "服务时间只能修改一次")
            }
        }
    }

    inner class ViewHolder13(mContext: Context, itemView: View) : BaseRecycleViewHolder(itemView, mContext) {

        private val tvTitle = getView(R.id.txt_title) as AppCompatTextView
        private val tvTxt = getView(R.id.txt_txt) as AppCompatTextView

        fun bindData(bean: ConsultOrPourOrderEnttiy.Entry, position: Int) {
            tvTitle.text = bean.title
            tvTxt.text = bean.text
        }
    }

    /**
     * Passing null clears the action, so status 11 buttons do nothing from then on.
     */
    fun setFixListener(fix: (() -> Unit)?){
        this.mFixAction = fix
    }
}
