package com.zendemex.doctor.data.bean

class EmptyBean(
    val title: String? = null,
    val icon: Int? = null,
    val hint: String? = null,
    val topMargin: Int = 0,
    val iconWidth: Int = 0,
    val iconHeight: Int = 0,
    val textColor: Int = 0,
    val textSize: Int = 0,
    val textTopMargin: Int = 0
)
