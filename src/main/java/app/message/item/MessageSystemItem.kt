/*
 * System row, laid out and behaving exactly like MessageGroupItem.
 */
package app.message.item

import com.zendemex.doctor.bean.MessageGroupBean

class MessageSystemItem(data: MessageGroupBean) : MessageGroupItem(data)
