/*
 * Binds one patient row of a list: the avatar through Fresco with a default colour placeholder,
 * the name, gender and age, and the mobile number only in visitor mode. The click listener is kept
 * in a field and read at tap time, so it can be set before or after binding. A tap hands on the
 * bound patient's userId.
 */
package app.consult.service.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.FrescoUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.bean.PatientBottomBean

/** One patient: avatar, name, gender, age, and the phone for a visitor row. A tap hands on the patient's userId. */
class ItemClickCallback(data: PatientBottomBean, private val visitor: Boolean) :
    HealthDataItem<PatientBottomBean, RecyclerView.ViewHolder>(data) {
    private var click: ((String?) -> Unit)? = null

    fun setOnItemClickListener(listener: (String?) -> Unit) {
        click = listener
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData ?: return
        val view = holder.itemView
        FrescoUtils.setImage(view.findViewById<SimpleDraweeView>(R.id.sdv_header), bean.avatar, com.zendemex.base.R.color.default_image)
        view.findViewById<TextView>(R.id.tv_name).text = bean.nickName.orEmpty()
        view.findViewById<TextView>(R.id.tv_gender).text = bean.sex.orEmpty()
        // An age of 0 or below shows nothing rather than "0岁".
        view.findViewById<TextView>(R.id.tv_age).text = if (bean.age > 0) "${bean.age}岁" else ""
        val mobile = view.findViewById<TextView>(R.id.tv_mobile)
        // Hidden when this is not a visitor row or there is no number, so the row keeps no empty
        // gap.
        mobile.visibility = if (visitor && !bean.mobile.isNullOrEmpty()) View.VISIBLE else View.GONE
        mobile.text = bean.mobile.orEmpty()
        view.setOnClickListener { click?.invoke(bean.userId) }
    }

    override fun getItemLayoutRes(): Int = R.layout.layout_chat_patient
}
