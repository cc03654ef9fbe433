/*
 * A MessageNotifyItem bound into the order notice layout, layout_order_notify.
 */
package app.message.item

import com.zendemex.doctor.R
import com.zendemex.doctor.bean.AppMessageItem

class OrderNotifyItem(data: AppMessageItem) : MessageNotifyItem(data, R.layout.layout_order_notify)
