/*
 * Lets the doctor edit their own profile: avatar, expertise tags with their sub-tags, two
 * free-text descriptions and a list of education entries. DoctorViewModel loads the tag catalogue
 * and the doctor's info into LiveData, which initAfterView observes. The info observer fills the
 * views and marks the doctor's tags inside oneList, and the tag adapter shows either all of that
 * list or only its first entry. An avatar change runs the picker or the camera, then a square
 * UCrop, then an upload whose link is saved through saveDoctorInfo under the label "头像". The save
 * button sends the other fields under "其他", and the save-result observer branches on that label.
 */
package com.zendemex.ws.ui.me

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.callback.SocketManager
import app.card.factory.FrescoUtils
import app.card.factory.init
import app.consult.prefs.ChatPrefs
import app.consult.prefs.LogUtil
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.http.internal.InternalUploadTask
import com.dubmic.basic.http.internal.ResultSubscribe
import com.dubmic.basic.http.oss.OssBean
import com.dubmic.basic.recycler.OnItemClickListener
import com.dubmic.basic.view.UIToast
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.yalantis.ucrop.UCrop
import com.zendemex.base.bean.DoctorInfoBean
import com.zendemex.base.bean.DoctorTagBean
import com.zendemex.base.bean.EducationsParser
import com.zendemex.base.bean.SaveDoctorBean
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.Button
import com.zendemex.base.view.CommonSettingItemView
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.ws.adapter.EducateAdapter
import com.zendemex.ws.adapter.FatherSelectSortAdapter
import com.zendemex.ws.bean.BottomBean
import com.zendemex.ws.ui.applyconsult.AddPlatformDrSuperviseEduActivity
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel
import com.zendemex.ws.widget.InputContentView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.utils.MediaStoreCompat
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.zendemex.base.event.EventBusHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * viewModel is assigned in initView and read by initAfterView, loadData and the event handler, so
 * initView must run before any of them.
 */
class EditInfoActivity : IActivity() {

    companion object {
        /**
         * Sent with the camera and storage request in showPhotoDialog and matched in
         * onRequestPermissionsResult, which reopens the avatar dialog.
         */
        const val PERMISSION_REQUEST_CODE7 = 5 //拍照
        /**
         * PICK_REQUEST_CODE and CAPTURE_REQUEST_CODE must differ from each other and from
         * UCrop.REQUEST_CROP, because onActivityResult tells the picker, camera and crop results
         * apart only by their codes.
         */
        const val PICK_REQUEST_CODE: Int = 23
        const val CAPTURE_REQUEST_CODE: Int = 24

        /**
         * Starts the screen with no extras; everything it shows is fetched through the view model.
         */
        fun start4(context: Context) {
            context.startActivity(Intent(context,EditInfoActivity::class.java))
        }
    }

    /**
     * Created anew on every showPhotoDialog call and kept so that the camera result can be read
     * back with getCurrentPhotoUri.
     */
    private var mediaStoreCompat: MediaStoreCompat? = null
    /**
     * Link of the last uploaded avatar. It is set in the upload's onSuccess, sent by
     * updateDoctorHeader and stored in ChatPrefs once the save reports success.
     */
    private var newHeaderImg: String? = null
    private lateinit var viewModel: DoctorViewModel
    /**
     * false shows only the first tag (originList) and true shows all of oneList; the iv_more
     * button flips it.
     */
    private var showMore = false
    /**
     * Full tag catalogue; its objects carry the select flags set by setUpdateAreaView.
     */
    private var oneList = mutableListOf<DoctorTagBean>()
    /**
     * Holds only the first element of oneList, as the same object, so a selection marked in
     * oneList also shows here. For example, a catalogue of 5 tags gives oneList 5 entries and
     * originList 1.
     */
    private var originList = mutableListOf<DoctorTagBean>()
    private val fatherAreaAdapter by lazy {
        FatherSelectSortAdapter(this)
    }
    private val educateAdapter by lazy {
        EducateAdapter(this,"添加教育经历")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_info
    }

    private fun selectPic() {
        Matisse.from(mActivity)
            .choose(
                MimeType.of(
                    MimeType.JPEG,
                    MimeType.PNG
                )
            )
            .showSingleMediaType(true)
            .countable(false)
            .maxSelectable(1)
            .capture(false)
            .captureStrategy(CaptureStrategy(false, packageName + ".file.provider"))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .theme(com.zendemex.base.R.style.Matisse_White)
            .forResult(PICK_REQUEST_CODE)
    }

    /**
     * Swaps the arrow icon and refills the adapter from whichever list matches showMore.
     */
    private fun showMoreItem(){
        if (showMore){
            findViewById<ImageButton>(R.id.iv_more).setImageResource(R.drawable.ic_arr_up)
            fatherAreaAdapter.addAll(true,oneList)
        }else{
            findViewById<ImageButton>(R.id.iv_more).setImageResource(R.drawable.ic_arr_down)
            fatherAreaAdapter.addAll(true,originList)
        }
    }

    private fun showPhotoDialog() {
        mediaStoreCompat = MediaStoreCompat(mActivity)
        mediaStoreCompat?.setCaptureStrategy(
            CaptureStrategy(
                false,
                "${packageName}.file.provider"
            )
        )
        if (Build.VERSION.SDK_INT >= 23) { // 如果系统版本>=23 需要动态授权
            // If either permission is missing, both are requested and the method returns;
            // onRequestPermissionsResult reopens the same dialog once both are granted.
            if (checkSelfPermission(Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED
                ||checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {

                // 检查拍照和读取sd卡权限
                requestPermissions(
                    arrayOf<String>(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), PERMISSION_REQUEST_CODE7
                )
                return
            }
        }
        val bottomData = listOf(
            BottomBean("拍摄头像", 0),
            BottomBean("从手机相册中选择", 1)
        )
        // Position 0 takes a photo; any other position opens the gallery picker.
        DialogHelper.instance.showBottomSelectDialog(this, "头像", bottomData) { position: Int, _: BottomBean ->
            if (position == 0) {
                takePhoto()
            } else {
                selectPic()
            }
        }
    }

    private fun takePhoto() {
        if (null != mediaStoreCompat) {
            mediaStoreCompat?.dispatchCaptureIntent(mActivity, CAPTURE_REQUEST_CODE)
        }
    }

    /**
     * Saves only the avatar. Nothing is sent when the doctor id is null, empty or the text "null".
     * When newHeaderImg is empty, the request still goes out with doctorId alone.
     */
    private fun updateDoctorHeader(){
        val bean = CurrentData.user().memberBean
        val newDoctorId = bean.newDoctorId
        if (newDoctorId.isNullOrEmpty() || newDoctorId=="null") return
        val map = hashMapOf<String, Any>()
        if (!newHeaderImg.isNullOrEmpty() && newHeaderImg!="null"){
            map["avatar"] = newHeaderImg!!
        }
        map["doctorId"] = newDoctorId
        // The "头像" label makes the save-result observer store the avatar, disconnect the socket
        // and post event 10029 instead of showing a toast.
        viewModel.saveDoctorInfo("头像",map)
    }

    /**
     * Puts the selected areas, the two descriptions and the doctor id into one save request under
     * the "其他" label; on success the observer shows a toast and reloads the profile.
     */
    private fun updateDoctorInfo(){
        val areas = fatherAreaAdapter.getAreas()
        val bean = CurrentData.user().memberBean
        val newDoctorId = bean.newDoctorId
        if (newDoctorId.isNullOrEmpty() || newDoctorId=="null") return
        val map = hashMapOf<String, Any>()
        val inputContent = findViewById<InputContentView>(R.id.input_other_area)
        val areaDesc = inputContent.getContent()
        // Blank text, or the literal text "null", is left out of the map rather than sent.
        if (!areaDesc.isNullOrEmpty() && areaDesc != "null"){
            map["areasDescription"] = areaDesc
        }
        val areaContent = findViewById<InputContentView>(R.id.input_user_desc)
        val diseaseDesc = areaContent.getContent()
        if (!diseaseDesc.isNullOrEmpty() && diseaseDesc != "null"){
            map["content"] = diseaseDesc
        }
        // Areas are sent as a JSON string. With none selected, the key is still sent as an empty
        // string.
        if (null != areas && areas.isNotEmpty()){
            val json = Gson().toJson(areas)
            map["areas"] = json
        }else{
            map["areas"] = ""
        }
        map["doctorId"] = newDoctorId
        viewModel.saveDoctorInfo("其他",map)
    }

    override fun initView() {
        // Must come before initAfterView and loadData, which both read viewModel.
        viewModel = ViewModelProvider(this)[DoctorViewModel::class.java]
        // saved education entries (event 10026) reload the profile while the page is open
        EventBusHelper.getInstance().register(this)
        val recyclerTag = findViewById<RecyclerView>(R.id.recycler_tag)
        recyclerTag.init(this, fatherAreaAdapter)

        findViewById<FrameLayout>(R.id.fl_header).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showPhotoDialog()
            }
        })

        val recyclerEducate = findViewById<RecyclerView>(R.id.recycler_educate)
        recyclerEducate.init(this, educateAdapter)

        // The placeholder and the title both open the add screen with -1 in place of an item id,
        // while a tapped row passes its own id.
        findViewById<AppCompatTextView>(R.id.tv_not_data_educate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AddPlatformDrSuperviseEduActivity.start(this@EditInfoActivity,"医生-添加教育经历",-1)
            }
        })
        findViewById<AppCompatTextView>(R.id.tv_title_educate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AddPlatformDrSuperviseEduActivity.start(this@EditInfoActivity,"医生-添加教育经历",-1)
            }
        })

        educateAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(p0: Int, p1: View?, p2: Int) {
                // p2 is used as the adapter position of the tapped row.
                val item = educateAdapter.getItem(p2)
                AddPlatformDrSuperviseEduActivity.start(this@EditInfoActivity,"医生-添加教育经历",item.id)
            }
        })

        findViewById<ImageButton>(R.id.iv_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The adapter is cleared before the toggle, and showMoreItem then refills it from
                // the other list.
                fatherAreaAdapter.clear()
                showMore = !showMore
                showMoreItem()
            }
        })
        findViewById<Button>(R.id.btn_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateDoctorInfo()
            }
        })
    }

    override fun initAfterView() {
        super.initAfterView()
        // Null or empty tag lists are ignored, so setTagList always gets at least one element for
        // its subList(0,1).
        viewModel.getAreaTagList().observe(this, object : Observer<MutableList<DoctorTagBean>?> {
            override fun onChanged(p0: MutableList<DoctorTagBean>?) {
                p0 ?: return
                if (p0.isNullOrEmpty()) return
                setTagList(p0)
            }
        })

        // Fills the text fields and the education list, then marks the doctor's chosen areas; the
        // marking finds only tags already loaded into oneList.
        viewModel.getDoctorInfo().observe(this, object : Observer<DoctorInfoBean?> {
            override fun onChanged(p0: DoctorInfoBean?) {
                p0?:return
                setDoctorInfoView(p0)
                setEducateView(p0.eduction)
                if (null != p0.areasList && p0.areasList?.isNotEmpty() == true) {
                    setUpdateAreaView(p0.areasList!!)
                }
            }
        })

        // Only a successful save is acted on; failures get no handling here.
        viewModel.getSaveResult().observe(this, object : Observer<SaveDoctorBean> {
            override fun onChanged(p0: SaveDoctorBean) {
                if (p0.success){
                    // The type string is the label that updateDoctorHeader or updateDoctorInfo
                    // passed to saveDoctorInfo.
                    if (p0.type=="头像"){
                        if (!newHeaderImg.isNullOrEmpty()){
                            ChatPrefs.instance.setDoctorAvatar(newHeaderImg!!)
                            SocketManager.instance.disconnect()
                            EventBus.getDefault().post(EventBusBean(10029))
                        }
                    } else {
                        UIToast.show(this@EditInfoActivity,"保存成功")
                        viewModel.requestDoctorInfo()
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picked image is sent into a square crop, and the crop result comes back under
        // UCrop.REQUEST_CROP.
        if (requestCode == PICK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val selectedUris: List<Uri>? = Matisse.obtainResult(data)
            if (null != selectedUris && selectedUris.size>0){
                // The timestamp file name gives each crop its own file in the external cache.
                val destinationUri = Uri.fromFile(File(mActivity.externalCacheDir, "${System.currentTimeMillis()}.jpg"))
                UCrop.of(selectedUris[0], destinationUri)
                    .withAspectRatio(1F, 1F)
                    .start(mActivity)
            }
        }else if (requestCode == UCrop.REQUEST_CROP) {
            // A null data intent ends here silently. A crop output without a path shows the retry
            // toast instead of uploading.
            if (null != data){
                val resultUri: Uri? = UCrop.getOutput(data)
                if (resultUri?.path.isNullOrEmpty()){
                    UIToast.show(this,"请重新选择头像")
                }else{
                    upLoadFile(resultUri?.path)
                }
            }
        }else if (requestCode == CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val currentPhotoUri = mediaStoreCompat?.getCurrentPhotoUri() ?: return
            val destinationUri = Uri.fromFile(File(mActivity.externalCacheDir, "${System.currentTimeMillis()}.jpg"))
            // Nothing is cropped if showPhotoDialog never created mediaStoreCompat or it has no
            // current photo uri.
            UCrop.of(currentPhotoUri, destinationUri)
                .withAspectRatio(1F, 1F)
                .start(mActivity)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE7) {
            // Any other length, such as the empty array returned when the request is interrupted,
            // counts as refused.
            if (grantResults.size != 2) {
                UIToast.show(this, "请授权")
                return
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Offers the same choices and handlers as showPhotoDialog.
                val bottomData = listOf(
                    BottomBean("拍摄头像", 0),
                    BottomBean("从手机相册中选择", 1)
                )
                DialogHelper.instance.showBottomSelectDialog(this, "头像", bottomData) { position: Int, _: BottomBean ->
                    if (position == 0) {
                        takePhoto()
                    } else {
                        selectPic()
                    }
                }
            } else {
                UIToast.show(this, "请授权")
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in initView.
        EventBusHelper.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread. Only type 10026 triggers a reload; all other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean){
        if (eventBusBean.type==10026) {
            viewModel.requestDoctorInfo()
        }
    }

    override fun loadData() {
        super.loadData()
        // Starts the view model's loading, whose results arrive through the LiveData observed in
        // initAfterView.
        viewModel.requestData()
    }

    private fun upLoadFile(filePath: String?) {
        // 上传图片地址
        if (filePath.isNullOrEmpty()) return
        // Sends the cropped file as an InternalUploadTask with the fixed "40000" argument. The
        // subscription is added to disposables, and its result is handled on the main thread.
        val uploadTask: InternalUploadTask = InternalUploadTask(
            "40000",
            File(filePath)
        )
        disposables.add(
            HttpTool.just(null, uploadTask, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultSubscribe(
                    object : Response<OssBean?>{
                        // newHeaderImg must be set before updateDoctorHeader reads it. setHeader
                        // shows the new image before the save has finished.
                        override fun onSuccess(data: OssBean?) {
                            LogUtil.e("upLoadImage--","img linkUrl ${data?.linkUrl}")
                            this@EditInfoActivity.newHeaderImg = data?.linkUrl
                            setHeader(data?.linkUrl)
                            updateDoctorHeader()
                        }

                        // A failed upload is only logged, so the header and newHeaderImg keep
                        // their previous values.
                        override fun onFailure(code: Int, msg: String) {
                            LogUtil.e("upLoadImage--","img linkUrl error $msg")
                        }
                    }), ErrorPrinter)
        )
    }

    /**
     * The same link is drawn blurred into the cover view and, through createWebpUrl, into the head
     * view.
     */
    private fun setHeader(headerImg: String?){
        if (headerImg.isNullOrEmpty() || headerImg=="null") return
        FrescoUtils.instance.showBlurImage(findViewById<SimpleDraweeView>(R.id.iv_bg_cover), headerImg,25, this)
        findViewById<SimpleDraweeView>(R.id.sv_head).setImageURI(FrescoUtils.instance.createWebpUrl(headerImg))
    }

    private fun setDoctorInfoView(bean: DoctorInfoBean?){
        bean ?: return
        findViewById<AppCompatTextView>(R.id.iv_complete_info).text = bean.professionalGrade.toString()
        setHeader(bean.avatar)
        // 个人信息
        findViewById<CommonSettingItemView>(R.id.item_name).setSubTitle(bean.getName())
        findViewById<CommonSettingItemView>(R.id.item_sex).setSubTitle(bean.sex)
        findViewById<CommonSettingItemView>(R.id.item_birthday).setSubTitle(bean.birthday)

        findViewById<AppCompatTextView>(R.id.tv_department).text = bean.depts
        findViewById<InputContentView>(R.id.input_other_area).setContent(bean.areasDescription)
        findViewById<InputContentView>(R.id.input_user_desc).setContent(bean.content)
    }

    /**
     * Keeps a full copy in oneList and only the first tag in originList, then redraws according to
     * showMore.
     */
    private fun setTagList(list: MutableList<DoctorTagBean>){
        oneList.clear()
        oneList.addAll(list)
        originList.clear()
        originList.addAll(list.subList(0,1))
        showMoreItem()
    }

    /**
     * For a null or empty list, the placeholder is shown and the list hidden. The title loses its
     * add icon and its clicks, so only the placeholder opens the add screen.
     */
    private fun setEducateView(list: MutableList<EducationsParser>?){
        if (list.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.tv_not_data_educate).setVisibility(View.VISIBLE)
            findViewById<RecyclerView>(R.id.recycler_educate).setVisibility(View.GONE)
            findViewById<AppCompatTextView>(R.id.tv_title_educate).setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
            findViewById<AppCompatTextView>(R.id.tv_title_educate).setClickable(false)
            return
        } else {
            findViewById<AppCompatTextView>(R.id.tv_not_data_educate).setVisibility(View.GONE)
            findViewById<RecyclerView>(R.id.recycler_educate).setVisibility(View.VISIBLE)
            // Cleared first so that a reload replaces the rows rather than appending to them.
            educateAdapter?.clear()
            educateAdapter?.addAll(list)

            findViewById<AppCompatTextView>(R.id.tv_title_educate).setClickable(true)
            findViewById<AppCompatTextView>(R.id.tv_title_educate).setCompoundDrawablesWithIntrinsicBounds(null,null, ResourcesCompat.getDrawable(resources,R.drawable.add_333333_icon,null),null)
        }
    }

    /**
     * Marks each oneList entry whose tagId matches a doctor area, and within that entry each
     * sub-tag whose tagId matches one of the area's sub-tags. For example, a doctor area with
     * tagId 7 and sub-tag 12 sets select on tag 7 in oneList and on its sub-tag 12.
     */
    private fun setUpdateAreaView(list: MutableList<DoctorTagBean>){
        // 标记医生已选的领域及其子标签
        for (item in list){
            for (one in oneList){
                if (one.tagId == item.tagId){
                    one.select = true

                    item.subTags?.let { subItems ->
                        for (subItem in subItems){
                            one.subTags?.let { subs ->
                                for (sub in subs){
                                    if (sub.tagId == subItem.tagId) sub.select = true
                                }
                            }
                        }
                    }
                }
            }
        }
        // Rebuilt from oneList so that the collapsed view shows the same first object, now marked.
        originList.clear()
        originList.addAll(oneList.subList(0, 1))
        showMoreItem()
    }
}
