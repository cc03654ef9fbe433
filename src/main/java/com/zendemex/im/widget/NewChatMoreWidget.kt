/*
 * Supplies the chat panel's extra-action buttons. The picture button opens a Matisse gallery
 * picker, the camera button fires a capture intent through MediaStoreCompat, and the voice, video
 * and finish buttons only show a toast. Each action first passes checkPermission, so a tap that
 * triggers a permission request does nothing and must be repeated after granting. The context must
 * be an Activity, since it is cast in the constructor and in each action.
 */
package com.zendemex.im.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.dubmic.basic.view.UIToast
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.utils.MediaStoreCompat
import java.io.File

class NewChatMoreWidget : ConstraintLayout {

    private var mediaStoreCompat: MediaStoreCompat? = null

    /**
     * Results for permission requests, the picker and the capture intent come back to the hosting
     * Activity under these codes.
     */
    companion object {
        const val REQUEST_CODE_PERMISSION = 17
        const val REQUEST_CODE_PICK = 18
        const val REQUEST_CODE_CAPTURE = 19
        const val REQUEST_CODE_FILE = 20
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.new_widget_chat_more_layout, this)
        findViewById<Button>(R.id.btn_pic).setOnClickListener {
            //跳转到选择图片页面
            addPhoto()
        }
        findViewById<Button>(R.id.btn_camera).setOnClickListener {
            //跳转到拍照
            if (checkPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE))
                // The !! holds because mediaStoreCompat is assigned later in this same
                // constructor, before any click can run.
                mediaStoreCompat!!.dispatchCaptureIntent(context as Activity, REQUEST_CODE_CAPTURE)
        }
        findViewById<Button>(R.id.btn_voice).setOnClickListener {
            if (checkPermission(Manifest.permission.RECORD_AUDIO))
                UIToast.show(context, "语音")
        }
        findViewById<Button>(R.id.btn_video).setOnClickListener {
            if (checkPermission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
                UIToast.show(context, "视频")
        }
        findViewById<Button>(R.id.btn_finish).setOnClickListener {
            if (checkPermission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
                UIToast.show(context, "结束问诊")
        }

        val activity = context as Activity
        // The authority must match a FileProvider declared by the app, and addPhoto passes the
        // same authority to the picker.
        mediaStoreCompat = MediaStoreCompat(activity)
        mediaStoreCompat!!.setCaptureStrategy(
            CaptureStrategy(
                false, activity.packageName + ".file.provider"
            )
        )
    }
    /**
     * 隐藏有些按钮
     */
    fun hideItem(postion: Int) {
        // Only position 3 hides anything, removing the rl_4 cell; any other value leaves the
        // layout unchanged.
        if (postion in 3..3) {
            findViewById<RelativeLayout>(R.id.rl_4).visibility = View.GONE
        }
    }

    fun getCamerFile(): File {
        return  File(mediaStoreCompat?.currentPhotoPath)
    }
    

    /**
     * 拍照,检测权限
     */
    fun addPhoto() {
        if (!checkPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE))
            return

        // On API 23 and above, MP4 and MPEG videos are offered alongside JPEG and PNG; older
        // versions get images only.
        val mimeTypeSet: Set<MimeType> = if (Build.VERSION.SDK_INT >= 23)
            MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.MP4, MimeType.MPEG)
        else
            MimeType.of(MimeType.JPEG, MimeType.PNG)

        // showSingleMediaType keeps each pick to one media type, and maxSelectablePerMediaType(9,
        // 1) allows up to nine images or one video.
        Matisse.from(context as Activity)
            .choose(mimeTypeSet)
            .showSingleMediaType(true)
            .countable(true)
            .maxSelectablePerMediaType(9, 1)
            .captureStrategy(CaptureStrategy(false, "${context.packageName}.file.provider"))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .capture(true)
            .theme(com.zendemex.base.R.style.AppTheme)
            .forResult(REQUEST_CODE_PICK)
    }


    /**
     * Below API 23 it returns true at once. Otherwise it stops at the first permission not
     * granted, requests the whole list rather than only the missing ones, and returns false so the
     * caller skips its action.
     */
    private fun checkPermission(vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var isAllow = true
            for (permission in permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    isAllow = false
                    break
                }
            }
            if (!isAllow) {
                (context as Activity).requestPermissions(permissions, REQUEST_CODE_PERMISSION)
            }
            return isAllow
        }
        return true
    }
}
