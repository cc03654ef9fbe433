package com.zendemex.doctor.data.bean

/**
 * An empty-list placeholder: text, icon (drawable id) and optional layout (sizes in dp, text size
 * in sp, textColor a color id; 0 keeps the layout's own).
 */
data class EmptyBean(
        val title: String?,
        val icon: Int?,
        val subTitle: String? = null,
        val topMargin: Float = 0f,
        val iconWidth: Float = 0f,
        val iconHeight: Float = 0f,
        val textColor: Int = 0,
        val textSize: Int = 0,
        val textTopMargin: Float = 0f
)
