/*
 * Shows and edits a consultant's résumé. ApplyViewModel loads the province list and then the
 * résumé, and the résumé observer fills the views, restores the area chain and rebuilds
 * commitParams, which is the map the submit button sends. Single fields (area, work start time,
 * cover, certificate deletion) are saved at once through updateResumeInfo. The updateSuccess
 * observer and event 10026 both request the résumé again, so the screen redraws from the server
 * copy after each save. Edit texts are filled only while blank, so typed input survives reloads.
 * Submit checks commitParams and the live edit texts in a fixed order, then calls commitApply; on
 * success it posts an event and closes.
 */
package com.zendemex.doctor.ui.applyconsult

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.dubmic.basic.view.UIToast
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.DraweeView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.zendemex.base.view.Button
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagFlowLayout
import com.zendemex.base.widgets.TopNavigationWidgets
import app.consult.prefs.AuthChecker
import com.zendemex.base.view.flowlayout.TagAdapter
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.CoversBean
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.dialog.MusicDeleteDialog
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.doctor.dialog.time.PickerViewDialog
import app.util.ResourceUtil
import com.zendemex.doctor.ui.me.BigPicActivity
import app.card.factory.FrescoUtils
import app.card.factory.TimeUtil
import com.zendemex.doctor.utils.getTextOrToast
import com.zendemex.ws.bean.CertificatesParser
import com.zendemex.ws.bean.ProvinceCityDistrictParse
import com.zendemex.ws.ui.applyconsult.AddCaseTrainingServiceCertificateActivity
import com.zyyoona7.picker.OptionsPickerView
import org.greenrobot.eventbus.ThreadMode
import com.zendemex.base.event.EventBusHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap

class MyResumeActivity : IActivity() {

    /**
     * After each edit, shows the current length over maxLength in countView and turns it red once
     * the limit is reached. With maxLength 1000, 999 characters show "999/1000字" in grey, and 1000
     * show the same text in red.
     */
    inner class MyTextWatcher(
        private val countView: AppCompatTextView,
        private val maxLength: Int
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // The >= test makes the warning colour appear at exactly the limit, not only past it.
            if (s.toString().length >= maxLength) {
                countView.setTextColor(
                    ContextCompat.getColor(
                        this@MyResumeActivity,
                        R.color.color_ff4444
                    )
                )
            } else {
                countView.setTextColor(
                    ContextCompat.getColor(
                        this@MyResumeActivity,
                        R.color.color_999999
                    )
                )
            }
            countView.text = "${s.toString().length}/${maxLength}字"
        }
    }

    companion object {
        /**
         * Starts the screen with no extras; everything it shows is loaded after it starts.
         */
        fun start(activity: Activity) {
            val intent = Intent(
                activity,
                MyResumeActivity::class.java
            )
            activity.startActivity(intent)
        }

        /**
         * Number of rows visible in the work start year/month picker.
         */
        const val VISIBLE_ITEM_COUNT= 5
    }



    private lateinit var viewModel: ApplyViewModel
    /**
     * The area chain (province, then city, then district) that is currently shown. It is handed to
     * the area dialog so the dialog can open on the present choice.
     */
    private var mSelectList: MutableList<ProvinceCityDistrictParse> = mutableListOf()
    /**
     * Area ids, either restored from the résumé or picked in the dialog. Both null and 0 mean "not
     * chosen", and submit rejects a missing province.
     */
    private var mProvinceId: Int? = null
    private var mCityId: Int? = null
    private var mDistrictId: Int? = null
    /**
     * Y offset of rl_content, measured after layout. Once the scroll reaches it, the top toolbar
     * is shown.
     */
    private var mScrollHeight: Int = 0
    private var mDeleteDialog: MusicDeleteDialog? = null
    /**
     * Picker value that has not been confirmed yet. It is reset to 0 whenever the picker dialog is
     * dismissed.
     */
    private var mStartTime: Long = 0
    /**
     * Confirmed work start time in millis, set by the OK button or from the résumé. 0 means unset
     * and blocks submit.
     */
    private var mTempTime: Long = 0
    /**
     * Created on first use and then reused, so later openings keep the picker's last position.
     */
    private var mPickerViewStartDialog: PickerViewDialog? = null


    override fun initLayout(): Int {
        return R.layout.activity_my_resume
    }

    // 根据已保存的省、市、区 id 回显所选地区
    private fun selectProvince() {
        // Builds the chain one level at a time from provinceList, which must already be loaded
        // because of the !!. Levels are tagged 1, 2 and 3. With ids 11/0/0 the chain holds only
        // the province; with 11/1101/0 it holds the province and the city; a full match adds the
        // district as well.
        val mList = mutableListOf<ProvinceCityDistrictParse>()
        if(mProvinceId == 0 || mProvinceId == null) {
            setProvinceView(mList, false)
        } else {
            viewModel.provinceList.value!!.forEach {
                if (mProvinceId == it.provinceId) {
                    mList.add(ProvinceCityDistrictParse(it.name, mProvinceId, null, null, 1))
                    it.cityList.forEach { x->
                        if(mCityId == 0 || mCityId == null) {
                            setProvinceView(mList, false)
                            // forEach is inline, so this return leaves selectProvince itself, not
                            // just the lambda, and the fallback call at the end is skipped.
                            return
                        } else {
                            if(mCityId == x.cityId) {
                                mList.add(ProvinceCityDistrictParse(x.name, mProvinceId, mCityId, null, 2))
                                x.districtList.forEach { y->
                                    if (mDistrictId == 0 || mDistrictId == null) {
                                        setProvinceView(mList, false)
                                        return
                                    } else {
                                        if (mDistrictId == y.districtId) {
                                            mList.add(
                                                ProvinceCityDistrictParse(
                                                    y.name,
                                                    mProvinceId,
                                                    mCityId,
                                                    mDistrictId,
                                                    3
                                                )
                                            )
                                            setProvinceView(mList, false)
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached when an id is not found in the nested lists, or when the matched province
            // has no cities. Whatever partial chain was built is shown, possibly an empty one.
            setProvinceView(mList, false)
        }
    }

    /**
     * Shows the year/month picker for the work start time. The dialog is built once and then
     * reshown; OK stores the choice, displays it and saves it at once as workingYears.
     */
    private fun showStartDialog() {
        mPickerViewStartDialog?.let {
            it.show()
        } ?: let {
            PickerViewDialog(this).apply {
                mPickerViewStartDialog = this
                setContentView(R.layout.dialog_time_customer_picker_year_month)
                val optionsPickerLocation =
                    findViewById<OptionsPickerView<String>>(R.id.optionsPickerView)
                val btnOK = findViewById<Button>(R.id.btn_ok)
                val btnCancel = findViewById<com.zendemex.base.view.ImageButton>(R.id.btn_cancel)

                // 获取当前时间
                val instance = Calendar.getInstance()
                val year = instance.get(Calendar.YEAR)
                // Calendar.MONTH counts from zero, so mouth + 1 is the current month number. In
                // March it is 2, so the current year offers months 1 to 3.
                val mouth = instance.get(Calendar.MONTH)

                val yearList = mutableListOf<String>()
                val monthOfYearList = mutableListOf<List<String>>()
                val totalOfMonth = mutableListOf<String>()
                val currentOfMonth = mutableListOf<String>()

                for (i in 1..(mouth + 1)) {
                    currentOfMonth.add(i.toString())
                }

                for (i in 1..12) {
                    totalOfMonth.add(i.toString())
                }

                // Adds every year from 1950 to the current one, each paired with the same shared
                // twelve-month list.
                for (i in 1950..year) {
                    yearList.add(i.toString())
                    monthOfYearList.add(totalOfMonth)
                }

                // Reversing puts the current year first. Index 0 then gets the shortened month
                // list, so months after the current one cannot be picked.
                yearList.reverse()
                monthOfYearList[0] = currentOfMonth
                optionsPickerLocation?.setLinkageData(
                    yearList,
                    monthOfYearList
                )
                optionsPickerLocation?.setVisibleItems(VISIBLE_ITEM_COUNT)
                optionsPickerLocation?.setResetSelectedPosition(true)
                optionsPickerLocation?.setDrawSelectedRect(false)
                optionsPickerLocation?.setNormalItemTextColor(Color.parseColor("#90000000"))
                optionsPickerLocation?.setSelectedItemTextColor(Color.parseColor("#B582FF"))
                optionsPickerLocation?.setLineSpacing(10f)
                optionsPickerLocation?.setTextSize(22f, true)
                optionsPickerLocation?.setSoundEffect(false)
                var shownTime = 0L
                // Pads one-digit months so the string is always year-dash-two-digit month: year
                // 2021 and month 3 give "2021-03". shownTime is a local of the single dialog
                // build, so it keeps the last pick across dismissals, while mStartTime is cleared
                // on every dismiss.
                optionsPickerLocation?.setOnOptionsSelectedListener { options1, newValue1, options2, option2, options3, option3 ->

                    mStartTime = TimeUtil.parseDateToMillis(
                        "$newValue1-${if (option2?.toInt()!! < 10) "0$option2" else option2}",
                        6
                    )
                    shownTime = mStartTime
                }

                btnOK?.setOnClickListener {
                    // No selection event fired since the dialog last opened, so this uses the value
                    // the picker still shows, or January of yearList[0], which is the current year
                    // after the reverse, if the picker has never moved.
                    if (mStartTime == 0L) {
                        mStartTime = if (shownTime != 0L) shownTime else TimeUtil.parseDateToMillis("${yearList[0]}-01", 6)
                    }
                    // Copies the pick into mTempTime, the value that the label and submit use.
                    mTempTime = mStartTime
                    (this@MyResumeActivity.findViewById<AppCompatTextView>(R.id.tv_work_start_time)).setTextColor(
                        ContextCompat.getColor(
                            this@MyResumeActivity,
                            R.color.color_666666
                        )
                    )
                    this@MyResumeActivity.findViewById<AppCompatTextView>(R.id.tv_work_start_time).text =
                        "${TimeUtil.formatTime(mTempTime, 11)}"
                    mPickerViewStartDialog?.dismiss()

                    // Saves only this field. The updateSuccess observer then reloads the résumé.
                    val hashMap = LinkedHashMap<String, String>()
                    hashMap["workingYears"] = "${mTempTime}"
                    viewModel.updateResumeInfo(hashMap)
                }


                btnCancel?.setOnClickListener {
                    mPickerViewStartDialog?.dismiss()
                }

                mPickerViewStartDialog?.show()
            }
        }
        // Set again on every call. Clearing mStartTime here is what lets OK tell a fresh selection
        // apart from no selection.
        mPickerViewStartDialog?.setOnDismissListener {
            mStartTime = 0L
        }

    }

    override fun initView() {
        viewModel = ViewModelProvider(this).get(ApplyViewModel::class.java)
        // the pages it opens report saves with event 10026; the résumé is read again
        EventBusHelper.getInstance().register(this)
        findViewById<TopNavigationWidgets>(R.id.top_toolbar2).getBackButton().setOnClickListener {
            finish()
        }
        // Shows the top toolbar only once scrollY reaches mScrollHeight. Until the post below has
        // run, mScrollHeight is 0, so any scroll shows it.
        findViewById<NestedScrollView>(R.id.neste_scrollView).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                findViewById<FrameLayout>(R.id.top_toolbar2).apply {
                    this.visibility = if (scrollY >= mScrollHeight) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        )
        // post runs after layout, so y holds the measured position rather than the pre-layout
        // value.
        findViewById<RelativeLayout>(R.id.rl_content).post {
            mScrollHeight = (findViewById<RelativeLayout>(R.id.rl_content).y).toInt()
        }
        //查看头像大图
        findViewById<SimpleDraweeView>(R.id.iv_avatar).setOnClickListener {
            // Opens the first cover full size. A missing or empty image, or the literal "null"
            // string, does nothing.
            var bigPicUrl: String? = null
            viewModel.resumeInfo.value?.let {
                if (!it.covers.isNullOrEmpty() && it.covers!!.isNotEmpty()) {
                    bigPicUrl = it.covers!![0]?.image
                    if (bigPicUrl.isNullOrEmpty() || bigPicUrl == "null") {
                        return@let
                    } else {
                        BigPicActivity.start(mActivity, bigPicUrl!!, true)
                    }

                }
            }
        }

        //修改名字
        findViewById<AppCompatTextView>(R.id.tv_name).setOnClickListener {
            // Each of these edit taps opens ModifyUserInfoActivity with a field label and the
            // value currently shown.
            ModifyUserInfoActivity.start(
                this,
                "姓名",
                findViewById<AppCompatTextView>(R.id.tv_name).text.toString()
            )
        }

        findViewById<ImageView>(R.id.iv_desc).setOnClickListener {
            ModifyUserInfoActivity.start(
                this,
                "简介",
                findViewById<AppCompatTextView>(R.id.tv_desc).text.toString()
            )
        }

        findViewById<AppCompatTextView>(R.id.tv_desc).setOnClickListener {
            ModifyUserInfoActivity.start(
                this,
                "简介",
                findViewById<AppCompatTextView>(R.id.tv_desc).text.toString()
            )
        }

        findViewById<AppCompatTextView>(R.id.tv_change_phone).setOnClickListener {
            ModifyUserInfoActivity.start(
                this, "手机号",
                findViewById<AppCompatTextView>(R.id.tv_phone_number).text.toString()
            )
        }

        // Does nothing until provinceList has loaded. The chain picked in the dialog goes through
        // setProvinceView with an immediate save.
        findViewById<RelativeLayout>(R.id.rl_province).setOnClickListener {
            //地区选择
            val mList = viewModel.provinceList.value
            mList?.let {
                DialogHelper.showProvinceDialog(mActivity, it, mSelectList) { areaList ->
                    setProvinceView(areaList, true)
                }
            }
        }

        //上传身份证
        findViewById<RelativeLayout>(R.id.rl_id_card_upload).setOnClickListener {
            // Passes both existing ID photos only when the portrait photo is present; otherwise
            // opens the upload page empty.
            val info = viewModel.resumeInfo.value
            val portrait = info?.identityCardPortrait
            if (!portrait.isNullOrEmpty()) {
                UpLoadIdCardActivity.start(
                    this,
                    portrait,
                    info?.identityCardNationalEmblem
                )
            } else {
                UpLoadIdCardActivity.start(this)
            }
        }

        //上传图片与视频
        findViewById<RelativeLayout>(R.id.rl_vcr_upload).setOnClickListener {
            // Passes the existing video and image only when a video is present; otherwise opens
            // the upload page empty.
            val info = viewModel.resumeInfo.value
            val video = info?.introductionVideo
            if (!video.isNullOrEmpty()) {
                UpLoadVCRActivity.start2(this, video, info?.introductionImage)
            } else {
                UpLoadVCRActivity.start2(this)
            }
        }

        findViewById<RelativeLayout>(R.id.rl_work_start_time).setOnClickListener {
            showStartDialog()
        }

        // Both the empty-state text and the certificate title open the add page with the same
        // title and -1.
        findViewById<AppCompatTextView>(R.id.tv_not_data_certificate).setOnClickListener {
            AddCaseTrainingServiceCertificateActivity.start(
                this,
                "添加资质证书",
                -1
            )
        }

        findViewById<AppCompatTextView>(R.id.tv_title_certificate).setOnClickListener {
            AddCaseTrainingServiceCertificateActivity.start(
                this,
                "添加资质证书",
                -1
            )
        }

        // Live length counter for the self-introduction, with 1000 as its limit.
        findViewById<AppCompatEditText>(R.id.ed_desc_myself).addTextChangedListener(
            MyTextWatcher(
                findViewById<AppCompatTextView>(R.id.tv_txt_number),
                1000
            )
        )

        // Checks run in a fixed order, and the first one that fails shows a single toast and stops
        // the handler. Values that pass are written straight into the map taken from commitParams,
        // so entries added before a later failure stay in that map.
        findViewById<LinearLayout>(R.id.ll_apply_now).setOnClickListener {
            // The baseline map built by the résumé observer; it is null or empty until the résumé
            // has loaded.
            val hashMap = viewModel.commitParams.value
            if (hashMap.isNullOrEmpty()) {
                UIToast.show(this, "请填写信息")
                return@setOnClickListener
            }
            if (hashMap["realName"].isNullOrEmpty()) {
                UIToast.show(this, "请输入真实姓名")
                return@setOnClickListener
            }

            if (hashMap["briefIntroduction"].isNullOrEmpty()) {
                UIToast.show(this, "请输入个人寄语")
                return@setOnClickListener
            }

            //上传头像
            val newAvatar: String? = viewModel.resumeInfo.value?.covers?.firstOrNull()?.image

            val argListCover = mutableListOf<CoversBean>()
            val coverBean = CoversBean()
            coverBean.image = newAvatar
            argListCover.add(coverBean)
            hashMap["covers"] = Gson().toJson(argListCover)
            if (hashMap["covers"].isNullOrEmpty()) {
                UIToast.show(this, "请上传头像")
                return@setOnClickListener
            }
            if (hashMap["mobile"].isNullOrEmpty()) {
                UIToast.show(this, "请输入手机号")
                return@setOnClickListener
            }

            // When getTextOrToast returns null, the elvis ends the handler. Otherwise let returns
            // Unit, which is non-null, so the elvis fires only on a null result.
            val emailString = getTextOrToast(findViewById<AppCompatEditText>(R.id.ed_email),this, "请输入邮箱地址")
            emailString?.let {
                if (!AuthChecker.isEmail(it)) {
                    UIToast.show(this, "请输入正确的邮箱地址")
                    return@setOnClickListener
                }
                hashMap["mail"] = it
            }?:return@setOnClickListener

            // The province is required. City and district are copied as they are, 0 included.
            if (mProvinceId == 0 || mProvinceId == null) {
                UIToast.show(this, "请选择省、市、区")
                return@setOnClickListener
            }

            mProvinceId?.let {
                hashMap["provinceId"] = "${it}"
            }
            mCityId?.let {
                hashMap["cityId"] = "${it}"
            }
            mDistrictId?.let {
                hashMap["districtId"] = "${it}"
            }

            val addressString = getTextOrToast(findViewById<AppCompatEditText>(R.id.ed_adress),this,"请输入详细地址")
            addressString?.let {
                hashMap["address"] = it
            }?:return@setOnClickListener




            val identityCardString = getTextOrToast(findViewById<AppCompatEditText>(R.id.ed_id_card_num),this, "请输入身份证号码")
            identityCardString?.let {
                if(!AuthChecker.isIdCard(it)) {
                    UIToast.show(this, "请输入正确的身份证号码")
                    return@setOnClickListener
                }
                hashMap["identityCard"] = it
            }?:return@setOnClickListener

            // Both photo URLs come from the résumé baseline, not from any view on this screen.
            if (hashMap["identityCardPortrait"].isNullOrEmpty() || hashMap["identityCardNationalEmblem"].isNullOrEmpty()
            ) {
                UIToast.show(this, "请上传身份证照片")
                return@setOnClickListener
            }

            // The confirmed picker value replaces whatever workingYears the baseline held.
            if (mTempTime == 0L) {
                UIToast.show(this, "请添加从业开始时间")
                return@setOnClickListener
            }

            hashMap["workingYears"] = "${mTempTime}"

            val contentString = getTextOrToast(findViewById<AppCompatEditText>(R.id.ed_desc_myself),this, "请输入自我介绍")
            contentString?.let {
                hashMap["content"] = it
            }?:return@setOnClickListener

            if (hashMap["certificates"].isNullOrEmpty()) {
                UIToast.show(this, "请添加资格证书")
                return@setOnClickListener
            }
            // Marks the submission step as 1 before sending.
            hashMap["applyStep"] = "1"
            // hashMap is the very object commitParams.value returned, so commitApply receives the
            // mutated entries even before the posted value is delivered.
            viewModel.commitParams.postValue(hashMap)
            viewModel.commitApply(viewModel.commitParams.value!!)
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // Shows or hides the loading dialog as the ViewModel's loading flag changes.
        viewModel.loading.observe(this, androidx.lifecycle.Observer {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })

        // Each successful single-field update reloads the résumé, so the views match the server.
        viewModel.updateSuccess.observe(this, androidx.lifecycle.Observer {
            viewModel.requestResumeInfo()
        })

        // On this path the résumé is requested only after provinceList has been set, which
        // selectProvince needs because it reads provinceList with !!.
        viewModel.provinceList.observe(this, androidx.lifecycle.Observer {
            viewModel.requestResumeInfo()
        })

        //简历信息回显
        viewModel.resumeInfo.observe(this, androidx.lifecycle.Observer {
            // Labels are overwritten on every reload. The edit texts below are set only while
            // blank, so unsaved typing is kept.
            findViewById<AppCompatTextView>(R.id.tv_name).text = it.realName
            if (it.briefIntroduction.isNullOrBlank()) {
                findViewById<AppCompatTextView>(R.id.tv_desc).text = "个人寄语"
                findViewById<AppCompatTextView>(R.id.tv_desc).setTextColor(
                    ResourceUtil.getColor(R.color.color_white_50)
                )
            } else {
                findViewById<AppCompatTextView>(R.id.tv_desc).text = it.briefIntroduction
                findViewById<AppCompatTextView>(R.id.tv_desc).setTextColor(
                    ResourceUtil.getColor(R.color.color_white)
                )
            }
            setImage(it.covers)
            findViewById<AppCompatTextView>(R.id.tv_phone_number).text = it.mobile
            val email = findViewById<AppCompatEditText>(R.id.ed_email)
            if (email.text.toString().trim().isBlank()) {
                if (!it.mail.isNullOrEmpty()) {
                    findViewById<AppCompatEditText>(R.id.ed_email).setText(it.mail)
                }
            }

            // Restores the saved ids, then rebuilds the area chain without sending an update.
            mProvinceId = it.provinceId
            mCityId = it.cityId
            mDistrictId = it.districtId
            selectProvince()

            val address = findViewById<AppCompatEditText>(R.id.ed_adress)
            if (address.text.toString().trim().isBlank()) {
                if (!it.address.isNullOrEmpty()) {
                    findViewById<AppCompatEditText>(R.id.ed_adress).setText(it.address)
                }
            }

            val idCard = findViewById<AppCompatEditText>(R.id.ed_id_card_num)
            if (idCard.text.toString().trim().isBlank()) {
                if (!it.identityCard.isNullOrEmpty()) {
                    findViewById<AppCompatEditText>(R.id.ed_id_card_num).setText(it.identityCard)
                }
            }

            if (!it.identityCardPortrait.isNullOrEmpty() && !it.identityCardNationalEmblem.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.tv_id_card_upload).text = "已上传"
            }

            if (!it.introductionVideo.isNullOrEmpty() && !it.introductionImage.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.tv_vcr_upload).text = "已上传"
            }

            //个人描述
            val desc = findViewById<AppCompatEditText>(R.id.ed_desc_myself)
            if (desc.text.toString().trim().isBlank()) {
                if (!it.content.isNullOrEmpty()) {
                    findViewById<AppCompatEditText>(R.id.ed_desc_myself).setText(it.content)
                }
            }

            // Follows the server value on every reload. When the value is 0, the label keeps
            // whatever it showed before.
            mTempTime = it.workingYears
            if (mTempTime != 0L) {
                findViewById<AppCompatTextView>(R.id.tv_work_start_time).text =
                    "${TimeUtil.formatTime(mTempTime, 11)}"
                findViewById<AppCompatTextView>(R.id.tv_work_start_time).setTextColor(
                    ContextCompat.getColor(
                        this@MyResumeActivity,
                        R.color.color_666666
                    )
                )
            }
            setCertificatesView(it.certificates)

            // Rebuilds the submit baseline from the server copy. Nulls become empty strings,
            // missing area ids become "0", and agreement is fixed at "1". Certificates are stored
            // as a JSON array only when present, so submit can detect that none exist.
            val hashMaps = HashMap<String, String>()
            hashMaps["promise"] = it.promise ?: ""
            hashMaps["agreement"] = "1"
            hashMaps["intention"] = it.intention ?: ""
            hashMaps["realName"] = it.realName
            hashMaps["briefIntroduction"] = it.briefIntroduction ?: ""
            hashMaps["mobile"] = it.mobile
            hashMaps["mail"] = it.mail ?: ""
            hashMaps["address"] = it.address ?: ""
            hashMaps["provinceId"] = (it.provinceId ?: 0).toString()
            hashMaps["cityId"] = (it.cityId ?: 0).toString()
            hashMaps["districtId"] = (it.districtId ?: 0).toString()
            hashMaps["identityCard"] = it.identityCard ?: ""
            hashMaps["content"] = it.content ?: ""
            hashMaps["identityCardPortrait"] = it.identityCardPortrait ?: ""
            hashMaps["identityCardNationalEmblem"] = it.identityCardNationalEmblem ?: ""
            hashMaps["introductionVideo"] = it.introductionVideo ?: ""
            hashMaps["introductionImage"] = it.introductionImage ?: ""
            if (!it.certificates.isNullOrEmpty()) {
                val certificates = Gson().toJson(it.certificates)
                hashMaps["certificates"] = certificates ?: ""
            }
            // Replaces commitParams with a new map on every reload, which drops any values an
            // earlier failed submit wrote into the old map.
            viewModel.commitParams.postValue(hashMaps)
        })

        viewModel.commitSuccess.observe(this, androidx.lifecycle.Observer {
            // Only a true result posts event 10027 and closes the screen; false leaves it open.
            if (it) {
                EventBus.getDefault().post(
                    EventBusBean(
                        10027
                    )
                )
                finish()
            }
        })
    }

    override fun onRequestData() {
        viewModel.requestData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request code 1 with result code 2. The returned linkUrl is saved as the
        // only cover, and it is drawn right away only when it is non-empty and not the literal
        // "null".
        if (requestCode == 1 && resultCode == 2) {
            val addCertificatesLink = data?.getStringExtra("linkUrl")
            val hashMaps = LinkedHashMap<String, String>()
            val covers = CoversBean()
            covers.image = addCertificatesLink
            val argsCovers = listOf<CoversBean?>(covers)
            hashMaps["covers"] = Gson().toJson(argsCovers)
            viewModel.updateResumeInfo(hashMaps)
            //替换显示图片
            if (!addCertificatesLink.isNullOrEmpty() && addCertificatesLink != "null") {
                // Draws the new image immediately instead of waiting for the reload that the
                // update triggers.
                FrescoUtils.showBlurImage(
                    findViewById<SimpleDraweeView>(R.id.iv_bg_cover),
                    addCertificatesLink,
                    15,
                    this@MyResumeActivity
                )

                val controller: DraweeController = FrescoUtils.loadResizeImage(
                    this@MyResumeActivity,
                    addCertificatesLink,
                    72,
                    72,
                    false
                )
                findViewById<DraweeView<GenericDraweeHierarchy>>(R.id.iv_avatar).controller =
                    controller
            }
        }
    }


    override fun onDestroy() {
        // Pairs with the register call in initView.
        EventBusHelper.getInstance().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        // Only type 10026 triggers a reload; any other event type is ignored.
        when (eventBusBean.type) {
            10026 -> {
                viewModel.requestResumeInfo()
            }
        }
    }


    /**
     * An empty or null list shows the empty-state text, hides the tag flow and removes both the
     * title's add icon and its clickability. Otherwise the certificate names are shown as tags,
     * and the title gets the add icon back and becomes clickable.
     */
    private fun setCertificatesView(list: List<CertificatesParser>?) {
        if (list.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.tv_not_data_certificate).visibility =
                View.VISIBLE
            findViewById<TagFlowLayout>(R.id.flow_certificate).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_title_certificate).setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
            findViewById<AppCompatTextView>(R.id.tv_title_certificate).isClickable = false
        } else {
            findViewById<AppCompatTextView>(R.id.tv_not_data_certificate).visibility = View.GONE
            findViewById<TagFlowLayout>(R.id.flow_certificate).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_title_certificate).isClickable = true
            findViewById<AppCompatTextView>(R.id.tv_title_certificate).setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ResourcesCompat.getDrawable(resources, R.drawable.add_333333_icon, null),
                null
            )
            //遍历显示证书
            val certificateNameList = mutableListOf<String>()
            list.forEach {
                certificateNameList.add(it.name)
            }

            if (certificateNameList.isNotEmpty()) {
                findViewById<TagFlowLayout>(R.id.flow_certificate).adapter =
                    object : TagAdapter<String>(certificateNameList) {
                        override fun getView(
                            parent: FlowLayout,
                            position: Int,
                            str: String
                        ): View {
                            val view = LayoutInflater.from(this@MyResumeActivity)
                                .inflate(R.layout.item_tag_text_certificate, null, false)
                            val textView = view.findViewById<AppCompatTextView>(com.zendemex.doctor.health_ui.R.id.tv_text)
                            textView.text = str
                            return view
                        }
                    }
                //点击事件
                findViewById<TagFlowLayout>(R.id.flow_certificate).setOnTagClickDeleteListener { position ->
                    //弹窗确定删除
                    if (mDeleteDialog == null) {
                        mDeleteDialog = MusicDeleteDialog(this, "确认删除此认证资质？", 16.0f)
                    }
                    mDeleteDialog?.show()
                    mDeleteDialog?.setOnConfirmListener {
                        // Sends the full current list plus the index to remove. The reload after a
                        // successful update redraws the tags.
                        val map = LinkedHashMap<String, String>()
                        val argumentsList = Gson().toJson(list)
                        map["certificates"] = argumentsList
                        map["index"] = position.toString()
                        map["changeType"] = "0"  //删除
                        viewModel.updateResumeInfo(map)
                    }
                }
            }
        }
    }

    /**
     * Stores the chain, updates the area ids and the label, and saves the ids right away when
     * isCallHttpRequest is true. An empty list shows the placeholder text and leaves the ids as
     * they were.
     */
    private fun setProvinceView(
        list: MutableList<ProvinceCityDistrictParse>,
        isCallHttpRequest: Boolean
    ) {
        // The old list is cleared and then replaced by the passed list, which this screen keeps by
        // reference.
        mSelectList.clear()
        mSelectList = list
        if (list.isNullOrEmpty()) {
            (findViewById<AppCompatTextView>(R.id.tv_province)).setTextColor(
                ContextCompat.getColor(
                    this@MyResumeActivity,
                    R.color.color_C9C9C9
                )
            )
            (findViewById<AppCompatTextView>(R.id.tv_province)).text = "请选择省、市、区"
        } else {
            (findViewById<AppCompatTextView>(R.id.tv_province)).setTextColor(
                ContextCompat.getColor(
                    this@MyResumeActivity,
                    R.color.color_333333
                )
            )
            // A one-level pick sets the province id and sets the city and district ids to 0, the
            // value used for a missing area id.
            if (list.size == 1) {
                (findViewById<AppCompatTextView>(R.id.tv_province)).text = list[0].name.toString()
                mProvinceId = list[0].provinceId
                mCityId = 0
                mDistrictId = 0
            } else if (list.size == 2) {
                mProvinceId = list[0].provinceId
                mCityId = list[1].cityId
                mDistrictId = 0
                (findViewById<AppCompatTextView>(R.id.tv_province)).text =
                    list[0].name + list[1].name
            } else {
                //三级
                mProvinceId = list[0].provinceId
                mCityId = list[1].cityId
                mDistrictId = list[2].districtId
                // Shortens long labels. A 6-character province and a 4-character district total
                // 10, so the label shows province, "...", district and leaves out the city.
                if ((list[0].name.length + list[2].name.length) >= 10) {
                    (findViewById<AppCompatTextView>(R.id.tv_province)).text =
                        list[0].name + "..." + list[2].name
                } else {
                    (findViewById<AppCompatTextView>(R.id.tv_province)).text =
                        list[0].name + list[1].name + list[2].name
                }
            }
            //调用更新接口
            if (isCallHttpRequest) {
                // Sends only the ids that are non-null; after the branches above, unused levels
                // hold 0.
                val hashMaps = LinkedHashMap<String, String>()
                mProvinceId?.let {
                    hashMaps["provinceId"] = it.toString()
                }
                mCityId?.let {
                    hashMaps["cityId"] = it.toString()
                }
                mDistrictId?.let {
                    hashMaps["districtId"] = it.toString()
                }
                viewModel.updateResumeInfo(hashMaps)
            }
        }
    }

    /**
     * Uses the first cover for both the blurred background and a 72×72 avatar. A null or empty
     * list, an empty URL or the literal "null" leaves the current images unchanged.
     */
    fun setImage(coversList: List<CoversBean>?) {
        if (!coversList.isNullOrEmpty()) {
            var bgImgUrl: String? = null
            bgImgUrl = coversList[0].image
            if (bgImgUrl.isNullOrEmpty() || bgImgUrl == "null") {
                return
            }
            FrescoUtils.showBlurImage(
                findViewById<SimpleDraweeView>(R.id.iv_bg_cover),
                bgImgUrl!!,
                25,
                context
            )

            val controller: DraweeController = FrescoUtils.loadResizeImage(
                context,
                bgImgUrl!!,
                72,
                72,
                false
            )
            findViewById<DraweeView<GenericDraweeHierarchy>>(R.id.iv_avatar).controller = controller
        }
    }


}
