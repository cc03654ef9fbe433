/*
 * One training record: organisation, start and end, album name, status, certificate URLs, counted
 * hours and duration type, every value nullable.
 */
package com.zendemex.ws.bean

class TrainingExperienceParser(
    val organizationName: String?,
    val startTime: String?,
    val endTime: String?,
    val albumName: String?,
    val status: String?,
    val certificateUrl: List<String>?,
    val countHours: String?,
    val serviceDurationType: String?
)
