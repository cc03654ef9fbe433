/*
 * Shows a camera preview behind an overlay image chosen by the "type" extra, takes a photo through
 * CameraUtil and returns the saved file path to the caller. The camera is opened in onResume,
 * closed in onPause and released in onDestroy. CameraUtil reports the result through cameraPath,
 * which closes the camera, puts the path on the result and finishes the activity.
 */
package com.zendemex.doctor.ui.applyconsult.camera

import android.content.Intent
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import kotlinx.android.synthetic.main.activity_takephoto_idcard.*

class TakePhotoIdCardActivity : IActivity(), CameraUtil.CameraBackListener {

    private lateinit var mCameraUtil: CameraUtil// 相机工具

    // Used when the caller passes no "type" extra; any other value selects the back-side overlay.
    private var mTempType = "身份证正面(头像)"// 身份证照片类型

    companion object {
        const val REQUEST_CODE = 49
        const val RESULT_CODE = 50

        /**
         * The caller gets the photo in onActivityResult by matching REQUEST_CODE and RESULT_CODE
         * and reading the "path" extra.
         */
        fun start(context: IActivity, type: String) {
            val intent = Intent(context, TakePhotoIdCardActivity::class.java)
            intent.putExtra("type", type)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun initLayout(): Int = R.layout.activity_takephoto_idcard

    override fun onRequestData() {
    }

    override fun initView() {
        if (intent.getStringExtra("type") != null)
            mTempType = intent.getStringExtra("type")!!
        if (mTempType == "身份证正面(头像)") {
            iv_body.setImageResource(R.drawable.icon_photo_body_header)
        } else
            iv_body.setImageResource(R.drawable.icon_photo_body_back)

        val rotation = windowManager.defaultDisplay.rotation
        mCameraUtil = CameraUtil(
            this,
            rotation,
            texture
        )
        // Needed before any capture, since takePicture reports its path only through cameraPath.
        mCameraUtil.setCameraBackListener(this)

        btv_mack.setOnClickListener { mCameraUtil.takePicture() }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCameraUtil.release()
    }

    override fun onPause() {
        mCameraUtil.closeCamera()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mCameraUtil.openCamera()
    }

    // A null or empty path finishes without setResult, so the caller sees RESULT_CANCELED;
    // otherwise the launching intent, still holding "type", carries the path back.
    override fun cameraPath(path: String?) {
        mCameraUtil.closeCamera()
        if (path != null && path.isNotEmpty()) {
            intent.putExtra("path", path)
            setResult(RESULT_CODE, intent)
        }
        finish()
    }
}
