package com.zendemex.doctor.bean

import android.net.Uri

/**
 * A mood picture: its text, number, image and whether it is picked.
 */
data class MoodImageAndContentBean(
        var text: String,
        var imgIndex: Int,
        var imageUri: Uri,
        var select: Boolean
)
