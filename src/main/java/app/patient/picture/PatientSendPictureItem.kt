/*
 * Each item is a bare SimpleDraweeView built in code. Every bind sizes it from setSize and loads
 * the url held in mData.
 */
package app.patient.picture

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.doctor.health_ui.item.HealthDataItem

/** One square picture a patient sent, in a grid; the operate (remove) control is off where only shown. */
class PatientSendPictureItem(url: String) : HealthDataItem<String, RecyclerView.ViewHolder>(url) {

    /**
     * WRAP_CONTENT until setSize is called. The same value serves as width and height, so the
     * picture is square.
     */
    private var size = ViewGroup.LayoutParams.WRAP_CONTENT
    private var operateShow = true

    fun setSize(size: Int) {
        this.size = size
    }

    fun setOperateShow(show: Boolean) {
        operateShow = show
    }

    override fun getItemView(parent: ViewGroup): View = SimpleDraweeView(parent.context)

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView as SimpleDraweeView
        view.layoutParams = RecyclerView.LayoutParams(size, size)
        view.setImageURI(mData)
        // A long press removes the item only while operateShow is true. Returning that flag
        // consumes the press only in that case.
        view.setOnLongClickListener {
            if (operateShow) removeItem()
            operateShow
        }
    }
}
