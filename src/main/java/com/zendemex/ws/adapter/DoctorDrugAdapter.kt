/*
 * Shows a drug line of an order: an image or a placeholder, the product title, a prescription
 * marker, and the price with its quantity. Tapping the row opens the drug's detail scheme through
 * LoginRouter, wrapped in ClickProxy.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.R
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.ws.bean.BuyDrug
import app.card.factory.ClickProxy
import app.login.LoginRouter

class DoctorDrugAdapter(val mContext: Context):  BaseRecycleAdapter<BuyDrug>(mContext)  {
    override fun getLayoutId(): Int {
        return  com.zendemex.doctor.R.layout.item_doctor_drug
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: BuyDrug, position: Int) {

       var img =  holder.getView<SimpleDraweeView>(com.zendemex.doctor.R.id.iv_drug)
       val headPic = bean.headPic

        // The literal text "null" is treated the same as a missing URL.
        if (!headPic.isNullOrEmpty() && !headPic.equals("null")){
            img.run {
                setImageURI(headPic)
            }
        }

        // This is the exact complement of the check above, so only one of the two blocks runs. It
        // sets the placeholder explicitly so a recycled view drops the previous row's image.
        if (headPic.isNullOrEmpty() || headPic.equals("null")) {
            img.run {
                // R here is the base module's R through the import, while layout and ids are taken
                // from the doctor module's R.
                setActualImageResource(R.color.default_image)
            }
        }

        holder.setText(com.zendemex.doctor.R.id.tv_name,bean.productTitle)
        holder.setVisible(com.zendemex.doctor.R.id.tv_chu,bean.isChufang)

        // The values are joined as plain strings, so for example storePrice 12.5 and quantity 2
        // give "¥12.5x2".
        holder.setText(com.zendemex.doctor.R.id.iv_money2, "¥"+bean.storePrice+"x"+bean.quantity)



        holder.itemView.setOnClickListener(ClickProxy(View.OnClickListener {
            LoginRouter.openUrl(mContext,bean.drugDetailScheme)
        }))



    }


}
