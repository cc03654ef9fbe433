/*
 * Chat row of the message centre, bound exactly as MessageGroupItem does.
 */
package app.message.item

import com.zendemex.doctor.bean.MessageGroupBean

class MessageChatItem(data: MessageGroupBean) : MessageGroupItem(data)
