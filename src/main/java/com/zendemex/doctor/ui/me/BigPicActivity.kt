/*
 * Shows one image full-screen from the "url" extra and, in edit mode, lets the user replace it.
 * Replacing runs from the more button through a permission check to the photo helper, then back
 * through onActivityResult: a gallery or camera result is cropped square by UCrop, the cropped
 * file is uploaded, and the returned link is shown and handed back as RESULT_UPLOADED.
 * mChangeUserPhotoViewUtil is created on the first tap and must exist before the camera branch can
 * read its photo URI. Uploads are held in mDisposables, which onDestroy disposes.
 */
package com.zendemex.doctor.ui.me

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.http.internal.InternalUploadTask
import com.dubmic.basic.http.internal.ResultSubscribe
import com.dubmic.basic.http.oss.OssBean
import com.dubmic.basic.view.UIToast
import com.yalantis.ucrop.UCrop
import app.consult.prefs.LogUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.ui.applyconsult.camera.ChangeUserPhotoViewUtil
import com.zhihu.matisse.Matisse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_bigpic.*
import java.io.File

class BigPicActivity : IActivity() {
    companion object {
        /**
         * The caller sees REQUEST_BIG_PIC in its own onActivityResult, and a successful upload
         * comes back as RESULT_UPLOADED rather than RESULT_OK, so the caller must compare against
         * this constant.
         */
        const val REQUEST_BIG_PIC = 1
        const val RESULT_UPLOADED = 2
        const val PERMISSION_REQUEST_CODE4 = 5
        /** The launcher callers name (BigPicActivity.LAUNCHER.start3). */
        val LAUNCHER get() = this

        /**
         * Forwards unchanged to start3; the boolean becomes the "isEdit" extra that initView uses
         * to show or hide the toolbar.
         */
        fun start(mActivity: Activity, url: String, isEdit: Boolean) = start3(mActivity, url, isEdit)

        fun start3(mActivity: Activity, url: String, bol: Boolean) {
            mActivity.startActivityForResult(Intent(mActivity, BigPicActivity::class.java).apply {
                putExtra("url", url)
                putExtra("isEdit", bol)
            }, REQUEST_BIG_PIC)
        }
    }
    private val mDisposables = CompositeDisposable()

    private fun upLoadFile(path: String) {
        // The dialog shown here is dismissed in all three outcomes: success, server failure or a
        // thrown error.
        showLoadingDialog()

        mDisposables.add(
            HttpTool.just(
                null,
                InternalUploadTask("40000", File(path)),
                null
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultSubscribe(object : Response<OssBean> {
                    override fun onSuccess(data: OssBean) {
                        // putExtra returns the same Intent, so linkUrl is added to this activity's
                        // own launch intent, and its url and isEdit extras go back to the caller
                        // with it.
                        val intent=  intent.putExtra("linkUrl",data.linkUrl)
                        if (!data.linkUrl.isNullOrEmpty()){
                            image_view.setImageUrl(data.linkUrl)
                        }
                        dismissLoadingDialog()
                        // The result is only set here, and the caller receives it when the
                        // activity finishes, for example when the image is tapped.
                        setResult(RESULT_UPLOADED, intent)
                    }

                    override fun onFailure(
                        code: Int,
                        msg: String
                    ) {
                        dismissLoadingDialog()
                        // Failure only logs and sets no result, so the caller keeps any earlier
                        // result, or RESULT_CANCELED if none was set.
                        LogUtil.e( "upLoadImage--", "error " + msg)
                    }
                }), Consumer { throwable ->
                    dismissLoadingDialog()
                    ErrorPrinter.accept(throwable)
                })
        )
    }
    override fun initLayout(): Int {
        return R.layout.activity_bigpic
    }


    override fun initView() {
      val url = intent.getStringExtra("url")
        // A missing extra reads as false, so the toolbar is hidden by default.
        if (intent.getBooleanExtra("isEdit",false)){
            toolbar.visibility = View.VISIBLE
        }else{
            toolbar.visibility = View.GONE
        }
        iv_more.setOnClickListener{
            if (mChangeUserPhotoViewUtil == null) mChangeUserPhotoViewUtil = ChangeUserPhotoViewUtil().bind(this)
            //检查存储权限和相机权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED)
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), PERMISSION_REQUEST_CODE4
                )
                return@setOnClickListener
            }
            selectImage()
        }
        if (!url.isNullOrEmpty()){
            image_view.setImageUrl(url)
        }
        image_view.setOnClickListener{
            finish()
        }
    }
    private var mChangeUserPhotoViewUtil: ChangeUserPhotoViewUtil? = null

    private fun selectImage() {
        mChangeUserPhotoViewUtil?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first picked Uri is cropped, to a 1:1 ratio, into a new cache file named by the
        // current millis, such as 12345.jpg.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            val result = Matisse.obtainResult(data)
            if (result != null && result.size > 0) {
                UCrop.of(
                    result[0],
                    Uri.fromFile(
                        File(
                            mActivity.externalCacheDir,
                            "${System.currentTimeMillis()}.jpg"
                        )
                    )
                )
                    .withAspectRatio(1f, 1f)
                    .start(mActivity)
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            //裁剪
            if (data != null) {
                // This branch does not check resultCode; a null intent or an empty output path
                // both ask the user to pick again.
                val resultUrl = UCrop.getOutput(data)?.path
                if (resultUrl.isNullOrEmpty()) {
                    UIToast.show(this, "请重新选择照片")
                } else {
                    upLoadFile(resultUrl)
                }
            } else {
                UIToast.show(this, "请重新选择照片")
            }
        } else if (requestCode == 24 && resultCode == RESULT_OK) {
            //拍照返回
            val uri = mChangeUserPhotoViewUtil?.getMediaStoreCompat()?.currentPhotoUri ?: return
            // The helper must hold the current photo URI; nothing is cropped otherwise.
            UCrop.of(
                uri,
                Uri.fromFile(
                    File(
                        mActivity.externalCacheDir,
                        "${System.currentTimeMillis()}.jpg"
                    )
                )
            )
                .withAspectRatio(1f, 1f)
                .start(mActivity)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending upload from calling back into views after the activity is
        // gone.
        mDisposables.dispose()
        image_view.release()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE4) {
            // An interrupted request can return an empty array, so any length other than two is
            // treated as a refusal.
            if (grantResults.size != 2) {
                UIToast.show(this, "请授权")
                return
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                selectImage()
            } else {
                UIToast.show(this, "请授权")
            }
        }
    }

    override fun onRequestData() {
    }

    /**
     * Errors thrown in the upload chain are only printed, after the loading dialog has been
     * dismissed.
     */
    private object ErrorPrinter : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
