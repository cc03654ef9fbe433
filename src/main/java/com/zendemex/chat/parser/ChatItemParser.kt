/*
 * Maps chat packets, in order, to list items. A packet with no data is skipped. The sender counts
 * as self when fromId equals the current user's member id. Card messages pick an item by card
 * type, and other messages by messageTyp; some kinds choose a self or other variant. An unmatched
 * kind yields null and is left out, so the result can be shorter than the input.
 */
package com.zendemex.chat.parser

import app.config.AppConfig
import chat.item.ChatOtherTextItem
import chat.item.ChatOtherVideoVoiceItem
import chat.item.ChatPatientDetailDataItem
import chat.item.ChatPatientItem
import chat.item.ChatSelfImageItem
import chat.item.ChatSelfTextItem
import chat.item.ChatSelfVideoVoiceItem
import chat.item.ChatWriteCaseItem
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.data.item.chat.ChatAddPrescriptionDataItem
import com.zendemex.doctor.data.item.chat.ChatCommonHintDataItem
import com.zendemex.doctor.data.item.chat.ChatOtherImageDataItem
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean

/** Turns chat packets into list items: cards by card type, text and images by sender; other types show nothing. */
object ChatItemParser {

    fun parse(packets: List<PacketResponseBean<ChatCommentBean>>): ArrayList<HealthDataItem<*, *>> {
        val items = ArrayList<HealthDataItem<*, *>>()
        for (packet in packets) {
            val bean = packet.data ?: continue
            // Computed for every packet, including those that end up as cards with no self/other
            // split.
            val self = bean.fromId == CurrentData.user().memberBean.id
            val card = bean.extBean?.cardMessage
            // A card takes precedence: a packet with a card message is never read as text or
            // image, even when its card type matches no branch.
            val item: HealthDataItem<*, *>? = if (card != null) when (card.cardType) {
                AppConfig.StatusCodes.CODE_150 -> ChatPatientItem(packet)
                AppConfig.StatusCodes.CODE_152 -> ChatCommonHintDataItem(packet)
                AppConfig.StatusCodes.CODE_153 -> ChatPatientDetailDataItem(packet)
                AppConfig.StatusCodes.CODE_156 -> if (self) ChatSelfVideoVoiceItem(packet) else ChatOtherVideoVoiceItem(packet)
                AppConfig.StatusCodes.CODE_157 -> ChatWriteCaseItem(packet)
                AppConfig.StatusCodes.CODE_400 -> ChatAddPrescriptionDataItem(packet)
                else -> null
            } else when (bean.messageTyp) {
                "0" -> if (self) ChatSelfTextItem(packet) else ChatOtherTextItem(packet)
                "1" -> if (self) ChatSelfImageItem(packet) else ChatOtherImageDataItem(packet)
                else -> null
            }
            if (item != null) items.add(item)
        }
        return items
    }
}
