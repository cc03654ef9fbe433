package com.zendemex.doctor.data.bean

/**
 * A divider line: margins and height in dp, bg a color id (0 keeps the layout's).
 */
data class LineBean(
        val marginStart: Float = 0f,
        val marginTop: Float = 0f,
        val marginEnd: Float = 0f,
        val marginBottom: Float = 0f,
        val height: Float = 0f,
        val bg: Int = 0
)
