/*
 * Runs a screen for uploading the front and back of an ID card and then submitting both image
 * links. For either side, the user can open a camera screen or a gallery picker, after the camera
 * and storage permissions are granted. The file that comes back is uploaded, and the link that is
 * returned becomes that side's stored URL. mTempType is shared state: the click handlers set it to
 * a side, upLoadFile reads it, and setViewShow uses it to decide which card's views to change.
 * Commit requires both URLs and hands them to the view model; a true submitSuccess posts an event
 * and closes the screen.
 */
package com.zendemex.doctor.ui.applyconsult

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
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
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.doctor.ui.applyconsult.camera.TakePhotoIdCardActivity
import com.zendemex.doctor.ui.me.BigPicActivity
import com.zendemex.ws.bean.BottomBean
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.utils.MediaStoreCompat
import app.consult.prefs.LogUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.EventBus
import java.io.File

class UpLoadIdCardActivity : IActivity() {
    private lateinit var mViewModel: ApplyViewModel
    private lateinit var mediaStoreCompat: MediaStoreCompat
    private var mTempType: String = FRONT_TITLE // side of the ID card currently being handled
    /**
     * Front-side link, filled from the "headUrl" extra or from an upload result; commit refuses to
     * continue while it is null or blank.
     */
    private var mHeaderUrl:String ?= null
    /**
     * Back-side link, filled from the "backUrl" extra or from an upload result; an upload for any
     * side other than FRONT_TITLE writes here.
     */
    private var mBackUrl:String ?= null

    companion object {
        const val FRONT_TITLE = "身份证正面(头像)"
        const val BACK_TITLE = "身份证背面"

        /**
         * Request code for the combined CAMERA and READ_EXTERNAL_STORAGE request, matched in
         * onRequestPermissionsResult.
         */
        const val PERMISSION_REQUEST_CODE2 = 5

        /**
         * Request code given to Matisse.forResult and matched in onActivityResult to find the
         * gallery pick.
         */
        const val MATISSE_REQUEST_CODE = 35

        /**
         * Each extra is put only when its URL is non-null, so initView leaves a missing side's URL
         * null and shows its placeholder.
         */
        fun start(
            activity: Activity,
            headUrl: String?= null,
            backUrl: String?= null
        ) {
            val intent = Intent(activity, UpLoadIdCardActivity::class.java)
             headUrl?.let {
                 intent.putExtra("headUrl",headUrl)
             }
            backUrl?.let {
                intent.putExtra("backUrl",backUrl)
            }
            activity.startActivity(intent)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_upload_idcard
    }

    override fun onRequestData() {

    }

    override fun initView() {
        mViewModel = ViewModelProvider(this).get(ApplyViewModel::class.java)
        // Extras are read before any view is drawn, because the setViewShow calls below need the
        // URLs to pick state 2 or 0.
        if (intent.getStringExtra("headUrl")!= null){
            mHeaderUrl = intent.getStringExtra("headUrl")
        }
        if (intent.getStringExtra("backUrl")!= null){
            mBackUrl = intent.getStringExtra("backUrl")
        }
        // When either URL was passed in, each side shows its image if it has a URL and its
        // placeholder otherwise. mTempType ends as BACK_TITLE on both paths.
        if (mHeaderUrl!= null || mBackUrl != null) {
            // Example: only headUrl is passed, so the front gets state 2 with its image, then
            // mTempType switches and the back gets state 0.
            setViewShow(if (mHeaderUrl != null) 2 else 0)
            mTempType = BACK_TITLE
            setViewShow(if (mBackUrl != null) 2 else 0)
        } else {
            setViewShow(0)
            mTempType = BACK_TITLE
            setViewShow(0)
        }

        // With a front URL already stored, tapping the card opens a preview; without one, it
        // starts the photo flow for the front. An empty or "null" URL makes the let block return
        // Unit, so neither the preview nor the dialog opens.
        findViewById<RelativeLayout>(R.id.rl_card1).setOnClickListener {
            this.mTempType = FRONT_TITLE
            mHeaderUrl?.let {
                if (it.isNotEmpty() && it !="null") {
                    BigPicActivity.LAUNCHER.start3(mActivity, mHeaderUrl!!, false)
                }
            }?: let {
                showPhotoDialog()
            }
        }
        // Re-upload skips the preview and always starts the photo flow, after pointing mTempType
        // at the front.
        findViewById<AppCompatTextView>(R.id.tv_re_upload1).setOnClickListener {
            mTempType = FRONT_TITLE
            showPhotoDialog()
        }

        // Same rule as the front card, but for the back URL and with mTempType set to BACK_TITLE.
        findViewById<RelativeLayout>(R.id.rl_card2).setOnClickListener {
            mTempType = BACK_TITLE
            mBackUrl?.let {
                if (it.isNotEmpty() && it !="null") {
                    BigPicActivity.LAUNCHER.start3(mActivity, mBackUrl!!, false)
                }
            }?: let {
                showPhotoDialog()
            }
        }

        // Re-upload for the back; setting mTempType first means the resulting upload and view
        // changes go to the back card.
        findViewById<AppCompatTextView>(R.id.tv_re_upload2).setOnClickListener {
            mTempType = BACK_TITLE
            showPhotoDialog()
        }

        // Checks the front first, so with both sides missing only the front-side toast shows.
        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            if (mHeaderUrl.isNullOrBlank()){
                UIToast.show(this,"请上传身份证正面")
                return@setOnClickListener
            }
            if (mBackUrl.isNullOrBlank()){
                UIToast.show(this,"请上传身份证反面")
                return@setOnClickListener
            }
            // Both values are known to be non-blank here, because of the early returns above.
            val map : MutableMap<String,String> = mutableMapOf()
            map["identityCardPortrait"] = mHeaderUrl!!
            map["identityCardNationalEmblem"] = mBackUrl!!
            mViewModel.submitIdCard(map)
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // Only a true value acts; the screen stays open on false, and the user can commit again.
        mViewModel.submitSuccess.observe(this, Observer {
            if (it){
                EventBus.getDefault().post(EventBusBean(10026))
                finish()
            }
        })
    }

    /** 打开相册进行图片选择 */
    private fun selectPic() {
        // Opens the gallery picker limited to one JPEG or PNG image, with in-picker capture turned
        // off. The chosen path comes back through onActivityResult under MATISSE_REQUEST_CODE.
        Matisse.from(mActivity)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .showSingleMediaType(true)
                .countable(false)
                .maxSelectable(1)
                .capture(false)
                .captureStrategy(
                        CaptureStrategy(false, "$packageName.file.provider")
                )
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_White)
                .forResult(MATISSE_REQUEST_CODE)
    }

    private fun showPhotoDialog() {
        // A new MediaStoreCompat is built on each call, with the same file provider authority that
        // selectPic passes to Matisse.
        mediaStoreCompat = MediaStoreCompat(mActivity)
        this.mediaStoreCompat.setCaptureStrategy(
            CaptureStrategy(false, "$packageName.file.provider")
        )
        // Runtime permission checks run only on API 23 and up; below that, the dialog opens
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Both permissions are requested together, even when only one is missing.
                // onRequestPermissionsResult then checks that both were granted.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    PERMISSION_REQUEST_CODE2
                )
                // Returning here means the option dialog is not shown now;
                // onRequestPermissionsResult shows it after both permissions are granted.
                return
            }
        }
        // Position 0 is the camera option and any other position is the gallery, matching the when
        // below.
        val optionData = listOf(
            BottomBean("拍摄身份证", 0),
            BottomBean("从手机相册中选择", 1)
        )

        DialogHelper.instance.showBottomSelectDialog(
            this,
            "身份证",
            optionData
        ) { position: Int, _: BottomBean ->
            when (position) {
                // The side is passed along as mTempType; a result that matches
                // TakePhotoIdCardActivity's request and result codes is read in onActivityResult.
                0 -> {
                    //跳转拍摄自定义页面
                    TakePhotoIdCardActivity.start(this, mTempType)
                }
                else -> {
                    //跳转相册界面
                    selectPic()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MATISSE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only the first path is uploaded, which fits maxSelectable(1). A null or empty list
            // shows a retry toast.
            val list = Matisse.obtainPathResult(data)
            Matisse.obtainResult(data)
            if (list != null && list.isNotEmpty()) {
                upLoadFile(list[0])
            } else {
                UIToast.show(this, "请重新选择照片")
            }
        } else if (requestCode == TakePhotoIdCardActivity.REQUEST_CODE && resultCode == TakePhotoIdCardActivity.RESULT_CODE) {
            // The camera screen returns its file through the "path" extra; a missing or empty path
            // shows the same retry toast.
            val path = data?.getStringExtra("path")
            if (path != null && path.isNotEmpty()) {
                upLoadFile(path)
            } else {
                UIToast.show(this, "请重新选择照片")
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE2) {
            // Any array length other than two, for example an empty one, counts as not granted.
            if (grantResults.size != 2) {
                UIToast.show(this, "请授权")
                return
            }
            // Shows the same two-option dialog as showPhotoDialog, without checking the
            // permissions again.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                val optionData = listOf(
                    BottomBean("拍摄身份证", 0),
                    BottomBean("从手机相册中选择", 1)
                )

                DialogHelper.instance.showBottomSelectDialog(
                    this,
                    "身份证",
                    optionData
                ) { position: Int, _: BottomBean ->
                    when (position) {
                        0 -> {
                            //跳转拍摄自定义页面
                            TakePhotoIdCardActivity.start(this,mTempType)
                        }
                        else -> {
                            //跳转相册界面
                            selectPic()
                        }
                    }
                }
            } else {
                UIToast.show(this, "请授权")
            }
        }
    }

    /**
     * A null or empty path is ignored without any feedback. Otherwise the side in mTempType
     * switches to its loading state at once.
     */
    private fun upLoadFile(path: String?) {
        if (!path.isNullOrEmpty()) {
            // setViewShow reads mTempType here, which is the side last chosen by a click handler.
            setViewShow(1)
            val side = mTempType
            val uploadTask =
                InternalUploadTask(
                    "40001",
                    File(path)
                )

            // Results are observed on the main thread, so the view changes in the callbacks below
            // touch views on that thread. The subscription is added to disposables.
            disposables.add(
                HttpTool.just(null, uploadTask, null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        ResultSubscribe(object : Response<OssBean> {
                            // The side is taken when the upload starts, so a later change of
                            // mTempType does not redirect the result. A null linkUrl
                            // clears the stored URL, and commit will then ask for that side again.
                            override fun onSuccess(bean: OssBean?) {
                                LogUtil.e("upLoadImage--","img linkUrl ${bean?.linkUrl}")
                                // Any side value other than FRONT_TITLE, not only BACK_TITLE,
                                // stores into mBackUrl.
                                if (side == FRONT_TITLE){
                                    mHeaderUrl = bean?.linkUrl
                                }else{
                                    mBackUrl = bean?.linkUrl
                                }
                                setSideViewShow(side, 2)
                            }

                            // A failed upload puts that side back to its placeholder (state 3) and
                            // leaves its stored URL unchanged.
                            override fun onFailure(code: Int, msg: String) {
                                setSideViewShow(side, 3)
                                LogUtil.e("upLoadImage--","img linkUrl error $msg")
                            }
                        }),
                        Consumer<Throwable> { throwable ->
                            throwable.printStackTrace()
                            // An error thrown by the stream is handled like onFailure: that side
                            // is reset to its placeholder.
                            setSideViewShow(side, 3)
                        }
                    )
            )
        }
    }

    /**
     * Points mTempType at the given side for one setViewShow call and then restores it. This lets
     * an upload callback update its own card without changing the side the user picked since.
     * Example: the front upload finishes while mTempType is BACK_TITLE, so the front card updates
     * and mTempType ends as BACK_TITLE.
     */
    private fun setSideViewShow(side: String, loadStatus: Int) {
        val current = mTempType
        mTempType = side
        setViewShow(loadStatus)
        mTempType = current
    }

    /**
     * Status codes: 0 and 3 show the placeholder, 1 shows the image area with a loading icon, 2
     * loads the stored URL and offers re-upload, and 4 does what 2 does for both cards. Codes 0 to
     * 2 affect only the card named by mTempType, and other values change nothing.
     */
    fun setViewShow(loadStatus : Int){
        when(loadStatus) {
            // Placeholder text and icon are shown, and the image, tip, loader and re-upload views
            // are hidden.
            0, 3 ->{
                if (mTempType == FRONT_TITLE){
                    findViewById<AppCompatTextView>(R.id.tv_card_default1).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_card_default1).visibility = View.VISIBLE
                    findViewById<SimpleDraweeView>(R.id.iv_after_card1).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.iv_after_tip1).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.iv_loading1).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_re_upload1).visibility = View.GONE
                }else{
                    findViewById<AppCompatTextView>(R.id.tv_card_default2).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_card_default2).visibility = View.VISIBLE
                    findViewById<SimpleDraweeView>(R.id.iv_after_card2).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.iv_after_tip2).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.iv_loading2).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_re_upload2).visibility = View.GONE
                }
            }
            // The image area and loading icon are shown while an upload runs, and re-upload stays
            // hidden so it cannot be tapped mid-upload.
            1 ->{
                if (mTempType == FRONT_TITLE) {
                    findViewById<AppCompatTextView>(R.id.tv_card_default1).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.iv_card_default1).visibility = View.GONE
                    findViewById<SimpleDraweeView>(R.id.iv_after_card1).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_after_tip1).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_loading1).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_re_upload1).visibility = View.GONE
                }else{
                    findViewById<AppCompatTextView>(R.id.tv_card_default2).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.iv_card_default2).visibility = View.GONE
                    findViewById<SimpleDraweeView>(R.id.iv_after_card2).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_after_tip2).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_loading2).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_re_upload2).visibility = View.GONE
                }
            }
            // The side's stored URL is set on the image before the view is made visible, so the
            // image shown matches the URL commit will send.
            2 ->{
                if (mTempType == FRONT_TITLE){
                    findViewById<SimpleDraweeView>(R.id.iv_after_card1).setImageURI(mHeaderUrl)
                    findViewById<AppCompatTextView>(R.id.tv_card_default1).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.iv_card_default1).visibility = View.GONE
                    findViewById<SimpleDraweeView>(R.id.iv_after_card1).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_after_tip1).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_loading1).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_re_upload1).visibility = View.VISIBLE
                }else{
                    findViewById<SimpleDraweeView>(R.id.iv_after_card2).setImageURI(mBackUrl)
                    findViewById<AppCompatTextView>(R.id.tv_card_default2).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.iv_card_default2).visibility = View.GONE
                    findViewById<SimpleDraweeView>(R.id.iv_after_card2).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_after_tip2).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_loading2).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_re_upload2).visibility = View.VISIBLE
                }
            }
            // Ignores mTempType and applies the state 2 layout to both cards, using each card's
            // own stored URL.
            4 ->{
                findViewById<SimpleDraweeView>(R.id.iv_after_card1).setImageURI(mHeaderUrl)
                findViewById<AppCompatTextView>(R.id.tv_card_default1).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.iv_card_default1).visibility = View.GONE
                findViewById<SimpleDraweeView>(R.id.iv_after_card1).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_after_tip1).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_loading1).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_re_upload1).visibility = View.VISIBLE

                findViewById<SimpleDraweeView>(R.id.iv_after_card2).setImageURI(mBackUrl)
                findViewById<AppCompatTextView>(R.id.tv_card_default2).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.iv_card_default2).visibility = View.GONE
                findViewById<SimpleDraweeView>(R.id.iv_after_card2).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_after_tip2).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_loading2).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_re_upload2).visibility = View.VISIBLE
            }
        }
    }
}
