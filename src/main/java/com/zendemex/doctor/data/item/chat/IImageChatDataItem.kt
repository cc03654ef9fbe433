package com.zendemex.doctor.data.item.chat

/** The chat image item base: items whose pictures open the chat's image preview. */
typealias IImageChatDataItem = chat.item.ChatImagePreviewer
