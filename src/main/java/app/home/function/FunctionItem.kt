/*
 * Binds each function entry into a row: its image resource, its title when non-null, and a divider
 * line that is hidden only on the last row, so the list ends without a trailing separator.
 */
package app.home.function

import android.content.Context
import app.base.adapter.BaseRecycleViewHolder
import app.base.adapter.SimpleRecycleAdapter
import com.zendemex.doctor.health_ui.R
import com.zendemex.ws.bean.MyFuncationEntity

/**
 * Description : 功能项
 */
class FunctionItem(context: Context) : SimpleRecycleAdapter<MyFuncationEntity>(context) {
    override fun convert(holder: BaseRecycleViewHolder?, entity: MyFuncationEntity?, position: Int) {
        entity?.apply {
            holder?.setImageResource(R.id.iv_img, this.res)
        }

        entity?.apply {
            this.title?.let {
                holder?.setText(com.zendemex.doctor.R.id.txt_title, it)
            }
        }

        // data.size - 1 is the last index, so with 3 entries only position 2 hides view_line.
        if (position == data.size - 1) {
            holder?.setVisible(R.id.view_line, false)
        } else {
            holder?.setVisible(R.id.view_line, true)
        }
    }

    override fun getLayoutRes(): Int {
        return com.zendemex.doctor.R.layout.item_myfuncation_layout
    }

}
