/*
 * Shows one past prescription as a list row and wires the row's two buttons. onBindData fills the
 * name, date and first-drug fields from mData. It then attaches a QuoteClickListener and a
 * DetailClickListener, each holding the bean, this item and the holder. The quote listener reads
 * interrogationStatus and orderId from the item when it is clicked, not when it is bound, so later
 * changes to those vars still apply. It either shows a toast and stops, or launches
 * AddOnlinePrescriptionActivity. The detail listener opens the bean's scheme in WebActivity.
 */
package app.consult.service.ui

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dubmic.basic.view.UIToast
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.AppMessageItem
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.ws.bean.PrescriptionBean
import com.zendemex.ws.ui.doctor.AddOnlinePrescriptionActivity

/**
 * interrogationStatus defaults to 1, which the quote listener rejects, so quoting stays blocked
 * until a caller sets another status.
 */
class HistoryPrescriptionItem(
    data: PrescriptionBean, var orderId: String? = null, //订单id
    var interrogationStatus: Int = 1
) : HealthDataItem<PrescriptionBean, RecyclerView.ViewHolder>(data) {

    var mItemAction: ((AppMessageItem, Boolean) -> Unit)? = null

    override fun getItemLayoutRes(): Int {
        return R.layout.item_history_prescription
    }

    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        mData?.run {
            // A null, empty or literal "null" name counts as missing.
            if (!scenarioName.isNullOrEmpty() && scenarioName != "null") {
                itemView.findViewById<AppCompatTextView>(R.id.tv_prescription_name).text =
                    scenarioName
            }
            // Clearing is needed because recycled views would otherwise keep the name from an
            // earlier bind.
            if (scenarioName.isNullOrEmpty() || scenarioName == "null") {
                itemView.findViewById<AppCompatTextView>(R.id.tv_prescription_name).text = ""
            }
            itemView.findViewById<AppCompatTextView>(R.id.tv_date).text = createTime

            // A new listener is set on each bind and replaces the one from the row's previous
            // data.
            itemView.findViewById<Button>(R.id.tv_quote_prescription)
                .setOnClickListener(QuoteClickListener(this, this@HistoryPrescriptionItem, holder))

            // Only the first drug is shown. A null or empty list leaves the drug fields empty.
            itemView.findViewById<AppCompatTextView>(R.id.tv_drug_name).text = ""
            itemView.findViewById<AppCompatTextView>(R.id.tv_use).text = ""
            itemView.findViewById<AppCompatTextView>(R.id.tv_consumption).text = ""
            itemView.findViewById<AppCompatTextView>(R.id.tv_every).text = ""
            // The four fields were reset just above, so a missing drug list leaves no stale text
            // from a recycled row.
            drugList?.run {
                (elementAtOrNull(0)
                    ?.run {
                        itemView.findViewById<AppCompatTextView>(R.id.tv_drug_name).text =
                            "${drugCommonName}    $minQuantity${minQuantityUnit}"
                        itemView.findViewById<AppCompatTextView>(R.id.tv_use).text = "用法：$usage"

                        // The flag picks the dose text. For example, frequency 3, doseEachTime 2
                        // and unit "mg" give the daily form with 3 times and 2mg. Any other flag
                        // shows separate morning, noon and night amounts.
                        if (frequencyFlag == "日/次") {
                            itemView.findViewById<AppCompatTextView>(R.id.tv_consumption).text =
                                "用法：一日${frequency}次，一次${doseEachTime}$minQuantityUnit"
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.tv_consumption).text =
                                "用法：早${morning}$minQuantityUnit，中${noon}$minQuantityUnit，晚${night}$minQuantityUnit"
                        }

                        itemView.findViewById<AppCompatTextView>(R.id.tv_every).text =
                            "周期：共${medicationDays}日"
                    } ?: Unit)
            }

            itemView.findViewById<Button>(R.id.tv_see_detail)
                .setOnClickListener(DetailClickListener(this, this@HistoryPrescriptionItem, holder))
        }
    }

    class QuoteClickListener(
        private val bean: PrescriptionBean,
        private val item: HistoryPrescriptionItem,
        private val holder: RecyclerView.ViewHolder
    ) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            // 0/1: consultation not accepted yet, 3: consultation finished
            when (item.interrogationStatus) {
                // This when has no else branch, so statuses other than 0, 1 and 3 go on to the
                // order check.
                0, 1 -> {
                    return UIToast.show(holder.itemView.context, "未接诊，无法开方")
                }
                3 -> {
                    return UIToast.show(holder.itemView.context, "问诊已结束，无法引入处方开方")
                }
            }
            // orderId must also be numeric text, because it is converted with toLong before
            // launch.
            if (item.orderId.isNullOrEmpty()) {
                return UIToast.show(holder.itemView.context, "订单有误，无法引入处方开方")
            }
            AddOnlinePrescriptionActivity.launch(
                holder.itemView.context,
                item.orderId?.toLong(),
                bean.prescriptionId
            )
        }

    }

    class DetailClickListener(
        private val bean: PrescriptionBean,
        private val item: HistoryPrescriptionItem,
        private val holder: RecyclerView.ViewHolder
    ) :
        View.OnClickListener {


        override fun onClick(v: View?) {
            var url = bean.scheme
            // A missing or literal "null" scheme makes the tap do nothing, with no toast.
            if (url.isNullOrEmpty() || url == "null") {
                return
            }
            WebActivity.start(holder.itemView.context, url, "方案详情", true)
        }

    }
}
