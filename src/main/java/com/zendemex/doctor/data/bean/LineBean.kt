package com.zendemex.doctor.data.bean

class LineBean(
    val marginStart: Int = 0,
    val marginTop: Int = 0,
    val marginEnd: Int = 0,
    val marginBottom: Int = 0,
    val height: Float = 0f,
    val bg: Int = 0
)
