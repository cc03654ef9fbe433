/*
 * A chat "more" panel that opens a media picker or the camera, each started for a result on the
 * host, which must be an Activity. Each action first checks permissions. If any is missing, it
 * asks for all of them under REQUEST_PERMISSION and stops. The host then calls
 * onPermissionGranted, which reopens the picker, not the camera. Results arrive under
 * REQUEST_MATISSE_PHOTO or REQUEST_CAPTURE. After a capture, getCamerFile returns the file at the
 * path MediaStoreCompat recorded.
 */
package com.zendemex.im.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.PackageManager
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendemex.doctor.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.utils.MediaStoreCompat
import java.io.File

class ChatMoreWidget(context: Context, attributeSet: AttributeSet?)
    : ConstraintLayout(context, attributeSet) {
    private var mediaStoreCompat: MediaStoreCompat? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_chat_more_layout, this)

        findViewById<RelativeLayout>(R.id.rl_pic)
            .setOnClickListener { addPhoto() }
        findViewById<RelativeLayout>(R.id.rl_camer)
            .setOnClickListener {
                if (checkPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // mediaStoreCompat is assigned later in init, but before any click can fire,
                    // so the !! holds.
                    mediaStoreCompat!!.dispatchCaptureIntent(context as Activity, REQUEST_CAPTURE)
                }
            }

        mediaStoreCompat = MediaStoreCompat(context as Activity)
        // Uses the same capture strategy and provider authority as the picker in addPhoto.
        mediaStoreCompat!!.setCaptureStrategy(
            CaptureStrategy(
                false,
                "${context.packageName}.file.provider"
            )
        )
    }

    companion object {
        const val REQUEST_PERMISSION = 17
        const val REQUEST_MATISSE_PHOTO = 18
        const val REQUEST_CAPTURE = 19
    }

    /**
     * Only position 3 is handled, and it hides rl_4. Any other position changes nothing.
     */
    fun hideItem(position: Int) {
        when (position) {
            3 -> {
                findViewById<RelativeLayout>(R.id.rl_4)
                    .visibility = View.GONE
            }
        }
    }

    /** The host calls this when the permissions asked under REQUEST_PERMISSION were granted: the photo picker opens. */
    fun onPermissionGranted() {
        addPhoto()
    }

    /**
     * Call only after a capture was dispatched. Before that, the File constructor gets a null
     * path.
     */
    fun getCamerFile(): File {
        return File(mediaStoreCompat?.currentPhotoPath)
    }

    fun addPhoto() {
        // CAMERA is required here too, because the picker is built with capture(true).
        if (!checkPermission(
                Manifest.permission.CAMERA
                , Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            return
        }
        // The picker shows one media type at a time and allows up to 9 images or 1 video.
        Matisse.from(context as Activity)
            .choose(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.MP4, MimeType.MPEG)
                } else {
                    MimeType.of(MimeType.JPEG, MimeType.PNG)
                }
            )
            .showSingleMediaType(true)
            .countable(true)
            .maxSelectablePerMediaType(9, 1) // 视频最多选择几个
            .captureStrategy(CaptureStrategy(false, "${context.packageName}.file.provider"))
            .restrictOrientation(SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .capture(true)
            .theme(com.zendemex.base.R.style.AppTheme)
            .forResult(REQUEST_MATISSE_PHOTO)
    }


    /**
     * Below API 23 this returns true without checking. Otherwise it stops at the first denied
     * permission but requests the whole list.
     */
    private fun checkPermission(vararg permissions: String?): Boolean {
        var flag = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions) {
                if (context.checkSelfPermission(permission!!) != PackageManager.PERMISSION_GRANTED) {
                    flag = false
                    break
                }
            }
            if (!flag) {
                (context as Activity).requestPermissions(permissions, REQUEST_PERMISSION)
            }
        }
        return flag
    }
}
