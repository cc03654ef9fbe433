/*
 * Gathers the values of one service to save: text and media fields, type, duration, location ids
 * and address, plus optional tags, extra modes and priced service types that default to null when
 * omitted.
 */
package com.zendemex.ws.bean

class SaveServiceBean(
    val doctorId: String?,
    val title: String?,
    val description: String?,
    val voice: String?,
    val type: Int,
    val duration: Long,
    val imgList: String?,
    val patientIds: String?,
    val longServiceId: String?,
    val superposition: Int,
    val province: Int,
    val city: Int,
    val district: Int,
    val address: String?,
    val tagList: List<String>? = null,
    val properties: List<ServiceOtherModeParser>? = null,
    val serviceInfo: List<ServiceType1>? = null
)
