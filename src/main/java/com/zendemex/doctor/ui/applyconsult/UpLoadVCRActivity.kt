/*
 * Lets the user pick one video and one 16:9 cover image, uploads each one, and submits both links
 * through ApplyViewModel. A tap on a section sets mediaType, asks for camera and storage
 * permission if needed, shows a one-item bottom dialog, then opens a Matisse picker.
 * onActivityResult sends images through UCrop and videos through a size check, and both end in
 * upLoadFile. mediaType is the shared switch that decides which picker opens, which upload code is
 * sent, which link field is filled and which half of the screen setViewShow redraws. Links passed
 * through start2 prefill the screen, and a successful commit posts an EventBus event and closes
 * it.
 */
package com.zendemex.doctor.ui.applyconsult

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.http.internal.InternalUploadTask
import com.dubmic.basic.http.internal.ResultSubscribe
import com.dubmic.basic.http.oss.OssBean
import com.dubmic.basic.view.UIToast
import com.facebook.drawee.view.SimpleDraweeView
import com.yalantis.ucrop.UCrop
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.doctor.ui.me.BigPicActivity
import com.zendemex.doctor.video.activity.VideoPlayActivity
import com.zendemex.ws.bean.BottomBean
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.utils.MediaStoreCompat

import app.consult.prefs.LogUtil
import app.consult.util.media.file.FileUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus

import java.io.File

class UpLoadVCRActivity : IActivity() {


    companion object {

        /**
         * These request codes route onActivityResult to the image branch or the video branch. The
         * crop result comes back under UCrop.REQUEST_CROP instead, and REQUEST_PERMISSIONS is
         * matched in onRequestPermissionsResult.
         */
        const val REQUEST_PICK_IMAGE = 19
        const val REQUEST_PICK_VIDEO = 20
        const val REQUEST_PERMISSIONS = 5

        /**
         * These labels are only compared for equality against mediaType, and this class never
         * shows their text.
         */
        const val TYPE_IMAGE = "图片"
        const val TYPE_VIDEO = "视频"


        /**
         * Each extra is put only when it is non-null, so initView reads a missing extra as null.
         * With both missing the screen starts in the empty state 0, and passing either one selects
         * the prefilled state 4.
         */
        fun start2(activity: Activity, videoUrl: String? = null, imageUrl: String? = null) {
            Intent(activity, UpLoadVCRActivity::class.java).apply {
                if (videoUrl != null) {
                    putExtra("videoUrl", videoUrl)
                }
                if (imageUrl != null) {
                    putExtra("imageUrl", imageUrl)
                }
            }.also(activity::startActivity)
        }
    }

    private lateinit var viewModel: ApplyViewModel
    private lateinit var mediaStoreCompat: MediaStoreCompat
    /**
     * Names the section that the next pick, upload and redraw apply to. Every click handler sets
     * it first, and it starts as TYPE_IMAGE so that the first setViewShow call in initView lays
     * out the cover section.
     */
    private var mediaType: String = TYPE_IMAGE
    /**
     * Hold the video and cover links. Null means no link yet; they are filled only from the intent
     * extras or from a successful upload.
     */
    private var videoUrl: String? = null
    private var imageUrl: String? = null
    /**
     * Set from the picked video's Uri; only its null check gates the video upload.
     */
    private var resourceVcrUri: Uri? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_vcr
    }

    override fun initView() {
        viewModel = ViewModelProvider(this).get(ApplyViewModel::class.java)
        if (intent.getStringExtra("videoUrl") != null) {
            videoUrl = intent.getStringExtra("videoUrl")
        }
        if (intent.getStringExtra("imageUrl") != null) {
            imageUrl = intent.getStringExtra("imageUrl")
        }
        // In states 0 to 3, setViewShow redraws only the section named by mediaType. The first
        // call therefore resets the cover section while mediaType is still TYPE_IMAGE, and the
        // second call, after the switch, resets the video section. State 4 redraws both sections
        // whatever mediaType is. Both branches leave mediaType as TYPE_VIDEO.
        if (videoUrl == null && imageUrl == null) {
            setViewShow(0)
            mediaType = TYPE_VIDEO
            setViewShow(0)
        } else {
            setViewShow(4)
            mediaType = TYPE_VIDEO
            setViewShow(4)
        }

        // With no video link the tap starts a new pick, and with a link it plays the video. An
        // empty link or the literal text "null" makes the tap do nothing, because the link is not
        // null and the picker branch is skipped as well.
        findViewById<RelativeLayout>(R.id.rl_vcr).setOnClickListener {
            mediaType = TYPE_VIDEO
            if (videoUrl == null) {
                showPhotoDialog()
            } else {
                if (videoUrl.isNullOrEmpty() || videoUrl == "null") {
                    return@setOnClickListener
                }
                VideoPlayActivity.start(
                    this,
                    videoUrl!!,
                    0,
                    1
                )
            }
        }

        // Re-upload always opens the picker, even when a video link already exists.
        findViewById<AppCompatTextView>(R.id.tv_vrc_re_upload).setOnClickListener {
            mediaType = TYPE_VIDEO
            showPhotoDialog()
        }


        // Follows the same pattern as the video section: no link opens the picker, an empty or
        // "null" link is ignored, and any other link opens in BigPicActivity.
        findViewById<RelativeLayout>(R.id.rl_cover).setOnClickListener {
            mediaType = TYPE_IMAGE
            if (imageUrl == null) {
                showPhotoDialog()
            } else {
                if (imageUrl.isNullOrEmpty() || imageUrl == "null") {
                    return@setOnClickListener
                }
                BigPicActivity.LAUNCHER.start3(mActivity, imageUrl!!, false)
            }
        }

        findViewById<AppCompatTextView>(R.id.tv_cover_re_upload).setOnClickListener {
            mediaType = TYPE_IMAGE
            showPhotoDialog()
        }

        // Both links must be non-blank before submitting, and a missing video is reported before a
        // missing cover. The map keys are the field names handed to commitIntroduction.
        findViewById<LinearLayout>(R.id.ll_commit).setOnClickListener {
            if (videoUrl.isNullOrBlank()) {
                UIToast.show(this, "请上传介绍短片")
                return@setOnClickListener
            }
            if (imageUrl.isNullOrBlank()) {
                UIToast.show(this, "请上传介绍短片封面")
                return@setOnClickListener
            }
            val map = mutableMapOf<String, String>()
            map["introductionVideo"] = videoUrl!!
            map["introductionImage"] = imageUrl!!
            viewModel.commitIntroduction(map)

        }
    }

    override fun initAfterView() {
        super.initAfterView()
        // Only a true value posts EventBusBean(10026) and closes the screen. A false value leaves
        // the screen open, so the user can submit again.
        viewModel.commitSuccess().observe(this, Observer {
            if (it) {
                EventBus.getDefault().post(EventBusBean(10026))
                finish()
            }
        })
    }

    override fun onRequestData() {

    }

    /**
     * Opens a single-select Matisse picker with capture turned off, limited to JPEG/PNG or to
     * MPEG/MP4 depending on mediaType. The result arrives in onActivityResult under the matching
     * request code.
     */
    private fun selectPic() {

        if (mediaType == TYPE_IMAGE) {
            // 打开相册
            Matisse.from(mActivity)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .showSingleMediaType(true)
                .countable(false)
                .maxSelectable(1) // 设置最多选择的数量，超过这个数量会把剩余的卡片显示为低透明度状态，如果是1就是单选模式
                .capture(false)
                .captureStrategy(
                    CaptureStrategy(
                        false,
                        packageName + ".file.provider"
                    )
                ) // 和Manifest中对应的 authority
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 横竖屏的设置
                .thumbnailScale(0.85f) // 缩放比例
                .theme(R.style.Matisse_White) // 主题
                .forResult(REQUEST_PICK_IMAGE) // 设置结果返回
        } else {
            Matisse.from(mActivity)
                .choose(MimeType.of(MimeType.MPEG, MimeType.MP4))
                .showSingleMediaType(true)
                .countable(false)
                .maxSelectable(1) // 设置最多选择的数量，超过这个数量会把剩余的卡片显示为低透明度状态，如果是1就是单选模式
                .capture(false)
                .captureStrategy(
                    CaptureStrategy(
                        false,
                        packageName + ".file.provider"
                    )
                ) // 和Manifest中对应的 authority
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 横竖屏的设置
                .thumbnailScale(0.85f) // 缩放比例
                .theme(R.style.Matisse_White) // 主题
                .forResult(REQUEST_PICK_VIDEO) // 设置结果返回
        }

    }

    /**
     * 申请权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun showPhotoDialog() {
        // A fresh MediaStoreCompat is built on every call, with the same file provider authority
        // that selectPic uses.
        mediaStoreCompat = MediaStoreCompat(mActivity)
        mediaStoreCompat.setCaptureStrategy(CaptureStrategy(false, "$packageName.file.provider"))
        // Below M the dialog is shown directly. From M on, if either permission is missing both
        // are requested, and onRequestPermissionsResult shows the dialog instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            //申请CAMERA和READ_EXTERNAL_STORAGE权限
            requestPermissions(
                arrayOf(
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
                ), REQUEST_PERMISSIONS
            )
        } else {
            val list: MutableList<BottomBean> = ArrayList()
            list.add(BottomBean("从手机相册中选择", 1))
            // The dialog offers a single entry and the callback ignores which one was chosen, so
            // any choice opens the picker for the current mediaType.
            DialogHelper.instance.showBottomSelectDialog(
                this,
                "video",
                list
            ) { position, _ ->
                selectPic()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Picked images are cropped before upload. The first Uri is cropped to 16:9 into a new
        // file in the external cache dir, named from the current millisecond time; for example,
        // 12345 ms gives 12345.jpg.
        if (requestCode == REQUEST_PICK_IMAGE
            && resultCode == Activity.RESULT_OK) {
            val result: List<Uri?>? = Matisse.obtainResult(data)
            if (!result.isNullOrEmpty()) {
                val file = File(mActivity.getExternalCacheDir(), System.currentTimeMillis().toString() + ".jpg")
                UCrop.of(result[0], Uri.fromFile(file)).withAspectRatio(16f, 9f).start(mActivity)
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                val resultUri = UCrop.getOutput(data)
                if (resultUri?.path.isNullOrEmpty()) {
                    UIToast.show(this, "请重新选择封面")
                } else {
                    upLoadFile(resultUri?.path)
                }
            } else {
                UIToast.show(this, "请重新选择封面")
            }
        } else if (requestCode == REQUEST_PICK_VIDEO
            && resultCode == Activity.RESULT_OK) {
            // The path list supplies the file to size-check and upload, and the Uri list supplies
            // resourceVcrUri.
            val mSelectedVideo: List<String>? = Matisse.obtainPathResult(data)
            val mSelected: List<Uri?>? = Matisse.obtainResult(data)
            if (mSelectedVideo.isNullOrEmpty()) {
                return
            }

            mSelectedVideo.let {
                val uri = Uri.parse(it[0])

                // A file whose size value from getFileSize(path, 3) is 150 or more is rejected
                // before any upload starts; for example, 149 passes and 150 stops here.
                val size = FileUtil.getFileSize(mSelectedVideo[0], 3)
                if (size >= 150) {
                    // 选择的视频大小不能超过150M
                    UIToast.show(this, "介绍短片不能超过150M")
                    return
                }
                resourceVcrUri = mSelected!![0]
                if (resourceVcrUri == null) {
                    UIToast.show(this, "请重新上传介绍短片")
                    return
                }
                upLoadFile(mSelectedVideo[0])
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Both grant entries must equal 0, which is PackageManager.PERMISSION_GRANTED, before the
        // same one-item dialog as in showPhotoDialog is shown. Any other array length, including
        // an empty array from an interrupted request, or any denial only shows a toast.
        if (requestCode == REQUEST_PERMISSIONS) {
            if (grantResults.size == 2) {
                if (grantResults[0] == 0 && grantResults[1] == 0) {
                    val list: MutableList<BottomBean> = ArrayList()
                    list.add(BottomBean("从手机相册中选择", 1))
                    DialogHelper.instance.showBottomSelectDialog(
                        this,
                        "video",
                        list
                    ) { position, _ ->
                        selectPic()
                    }

                } else {
                    UIToast.show(this, "请授权")
                }
            } else {
                UIToast.show(this, "请授权")
            }
        }

    }

    private fun upLoadFile(filePath: String?) {
        // A null or empty path returns here, before the loading state is shown.
        if (filePath.isNullOrEmpty()) {
            return
        }
        // Shows the loading look for the section that mediaType names at this moment.
        setViewShow(1)
        // The kind is captured now because mediaType can change while the upload runs, for
        // instance when the user taps the other section before the response arrives.
        val uploadType = mediaType
        // Image and video uploads differ only in the code string passed to InternalUploadTask.
        val oss = if (mediaType == TYPE_IMAGE) {
            InternalUploadTask("40001", File(filePath))
        } else {
            InternalUploadTask("50002", File(filePath))
        }

        // The subscription is kept in disposables, and results are observed on the main thread so
        // the callbacks can change views. The second subscribe argument, PrintStackTraceConsumer,
        // receives errors from the stream.
        disposables.add(HttpTool.just<OssBean>(null, oss, null)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultSubscribe<OssBean>(object : Response<OssBean> {
                override fun onSuccess(ossBean: OssBean?) {
                    LogUtil.e("upLoadImage--", "img linkUrl ${ossBean?.linkUrl}")
                    // The kind captured when the upload started picks the slot and the section,
                    // and the current mediaType is restored afterwards.
                    val currentType = mediaType
                    mediaType = uploadType
                    if (mediaType == TYPE_IMAGE) {
                        imageUrl = ossBean?.linkUrl
                    } else {
                        videoUrl = ossBean?.linkUrl
                    }
                    setViewShow(2)
                    mediaType = currentType
                }

                // Failure leaves both link fields unchanged, so a link from an earlier upload can
                // still be submitted.
                override fun onFailure(code: Int, message: String) {
                    setViewShow(3)
                    LogUtil.e("upLoadImage--", "img linkUrl error $message")
                }

            }), PrintStackTraceConsumer))

    }

    /**
     * States 0 to 3 act on either the cover or the video section, chosen by mediaType, while state
     * 4 sets both sections at once. State 0 is empty, 1 is uploading, 2 is uploaded, 3 (used after
     * a failure) has the same layout as 0, and 4 is the prefilled layout from the intent extras.
     * Any other value changes nothing.
     */
    private fun setViewShow(loadState: Int) {
        when (loadState) {
            0 -> {
                if (mediaType == TYPE_IMAGE) {
                    findViewById<AppCompatImageView>(R.id.iv_default_cover).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_default_txt).visibility =
                        View.VISIBLE
                    findViewById<SimpleDraweeView>(R.id.iv_after_cover).visibility =
                        View.GONE
                    findViewById<AppCompatImageView>(R.id.iv_loading_cover).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_cover_re_upload).visibility =
                        View.GONE
                } else {
                    findViewById<AppCompatImageView>(R.id.iv_vrc_default).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_vrc_default).visibility =
                        View.VISIBLE

                    findViewById<AppCompatImageView>(R.id.iv_loading_vcr).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_vrc_re_upload).visibility =
                        View.GONE
                }
            }
            // While uploading, the cover shows its drawee with the loading view on top and
            // re-upload hidden. The video section keeps its icon visible, swapped to the
            // uploaded-video drawable, and hides its text.
            1 -> {
                if (mediaType == TYPE_IMAGE) {
                    findViewById<AppCompatImageView>(R.id.iv_default_cover).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_default_txt).visibility =
                        View.GONE
                    findViewById<SimpleDraweeView>(R.id.iv_after_cover).visibility =
                        View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_loading_cover).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_cover_re_upload).visibility =
                        View.GONE
                } else {
                    findViewById<AppCompatImageView>(R.id.iv_vrc_default).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_vrc_default).visibility =
                        View.GONE
                    findViewById<AppCompatImageView>(R.id.iv_vrc_default).setImageResource(R.drawable.icon_vcr_after_video)
                    findViewById<AppCompatImageView>(R.id.iv_loading_vcr).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_vrc_re_upload).visibility =
                        View.GONE
                }
            }
            2 -> {

                // The drawee loads imageUrl, which onSuccess sets just before it requests this
                // state.
                if (mediaType == TYPE_IMAGE) {
                    findViewById<SimpleDraweeView>(R.id.iv_after_cover).setImageURI(imageUrl)
                    findViewById<AppCompatImageView>(R.id.iv_default_cover).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_default_txt).visibility =
                        View.GONE
                    findViewById<SimpleDraweeView>(R.id.iv_after_cover).visibility =
                        View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_loading_cover).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_cover_re_upload).visibility =
                        View.VISIBLE
                } else {
                    // The video section switches its icon and text to the uploaded look and shows
                    // re-upload, with the loading view hidden.
                    findViewById<AppCompatImageView>(R.id.iv_vrc_default).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_vrc_default).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_vrc_default).text = "已上传"
                    findViewById<AppCompatImageView>(R.id.iv_vrc_default).setImageResource(R.drawable.icon_vcr_after_video)
                    findViewById<AppCompatImageView>(R.id.iv_loading_vcr).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_vrc_re_upload).visibility =
                        View.VISIBLE
                }
            }
            3 -> {
                // Same layout as state 0, for either section.
                if (mediaType == TYPE_IMAGE) {
                    findViewById<AppCompatImageView>(R.id.iv_default_cover).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_default_txt).visibility =
                        View.VISIBLE
                    findViewById<SimpleDraweeView>(R.id.iv_after_cover).visibility =
                        View.GONE
                    findViewById<AppCompatImageView>(R.id.iv_loading_cover).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_cover_re_upload).visibility =
                        View.GONE
                } else {
                    findViewById<AppCompatImageView>(R.id.iv_vrc_default).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_vrc_default).visibility =
                        View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_loading_vcr).visibility =
                        View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_vrc_re_upload).visibility =
                        View.GONE
                }
            }

            4 -> {
                // The cover is always drawn as uploaded from imageUrl, even when only a video link
                // was passed. The video section switches to its uploaded icon and text only when
                // videoUrl is non-empty, but its re-upload control is shown either way.
                findViewById<SimpleDraweeView>(R.id.iv_after_cover).setImageURI(imageUrl)
                findViewById<AppCompatImageView>(R.id.iv_default_cover).visibility =
                    View.GONE
                findViewById<AppCompatTextView>(R.id.tv_default_txt).visibility =
                    View.GONE
                findViewById<SimpleDraweeView>(R.id.iv_after_cover).visibility =
                    View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_loading_cover).visibility =
                    View.GONE
                findViewById<AppCompatTextView>(R.id.tv_cover_re_upload).visibility =
                    View.VISIBLE
                // 视频图标
                if (!videoUrl.isNullOrEmpty()) {
                    findViewById<AppCompatImageView>(R.id.iv_vrc_default).setImageResource(R.drawable.icon_vcr_after_video)
                    findViewById<AppCompatTextView>(R.id.tv_vrc_default).text = "已上传"
                }
                findViewById<AppCompatImageView>(R.id.iv_vrc_default).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_vrc_default).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_loading_vcr).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_vrc_re_upload).visibility = View.VISIBLE
            }

        }
    }


}
