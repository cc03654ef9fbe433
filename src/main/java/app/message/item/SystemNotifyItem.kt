/*
 * A MessageNotifyItem bound into the system notice layout, layout_system_notify.
 */
package app.message.item

import com.zendemex.doctor.R
import com.zendemex.doctor.bean.AppMessageItem

class SystemNotifyItem(data: AppMessageItem) : MessageNotifyItem(data, R.layout.layout_system_notify)
