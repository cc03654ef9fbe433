/*
 * Edits an applicant's profile: contact details, region, ID-card images, intro video, work start
 * month and self-introduction. onRequestData asks ApplyViewModel to load data, and each
 * province-list emission triggers a refresh. The resumeInfo observer fills the views, copies the
 * region IDs and start time into fields, and seeds commitParams with the server values. The region
 * dialog and the month picker each submit a small partial map at once. The save button validates
 * the form, writes the edits into the seeded map and submits it whole. selectProvince expects the
 * province tree to be loaded already.
 */
package com.zendemex.ws.ui.applyconsult

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import app.consult.prefs.AuthChecker
import app.card.factory.TimeUtil
import app.card.factory.util.checkBlank

import com.dubmic.basic.view.UIToast
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.doctor.dialog.time.PickerViewDialog
import com.zendemex.doctor.ui.applyconsult.ApplyViewModel
import com.zendemex.doctor.ui.applyconsult.ModifyUserInfoActivity
import com.zendemex.doctor.ui.applyconsult.UpLoadIdCardActivity
import com.zendemex.doctor.ui.applyconsult.UpLoadVCRActivity
import com.zendemex.ws.bean.ProvinceCityDistrictParse
import com.zyyoona7.picker.OptionsPickerView
import com.zyyoona7.picker.listener.OnOptionsSelectedListener

import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_my_modify_userinfo.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 修改个人信息页面
 */
class MyModifyUserInfoActivity : IActivity() {
    /**
     * Current province/city/district chain, in that order. It is handed back to the region dialog
     * so the dialog opens on it. setProvinceView replaces the reference rather than copying the
     * entries.
     */
    private var mSelectList = mutableListOf<ProvinceCityDistrictParse>()
    /**
     * Region IDs. For the province, null and 0 both mean "not chosen", because the seeded map
     * writes 0 for a missing ID. A null city or district is simply left out of the save map.
     */
    private var mProvinceId: Int? = null
    private var mCityId: Int? = null
    private var mDistrictId: Int? = null
    /**
     * Month scrolled to in the picker but not yet confirmed. It goes back to 0 each time the
     * dialog is dismissed, and 0 makes the OK button fall back to a default.
     */
    private var mStartTime: Long = 0
    /**
     * Confirmed work start time, set by the picker's OK button or from the server's workingYears.
     * A value of 0 blocks saving.
     */
    private var mTempTime: Long = 0
    /**
     * Picker dialog, built on first use and then reused.
     */
    private var mPickerViewStartDialog:PickerViewDialog? =null


    override fun initLayout(): Int {
        return R.layout.activity_my_modify_userinfo
    }

    /**
     * Assigned in initView. Every observer and click handler below uses it, so initView must run
     * before any of them.
     */
    private lateinit var mViewModel: ApplyViewModel
    override fun initView() {
        mViewModel = ViewModelProvider(this)[ApplyViewModel::class.java]
        tv_change_phone.setOnClickListener {
            // The phone number is edited on a separate screen, which receives a label and the
            // number shown now.
            ModifyUserInfoActivity.start(this@MyModifyUserInfoActivity,"手机号",tv_phone_number.text.toString())
        }
        rl_province.setOnClickListener {
            // Before the province list has loaded, a tap here does nothing.
            val data = mViewModel.provinces().value ?: return@setOnClickListener
            // The dialog gets the current chain to preselect. It returns the new chain, which is
            // shown and submitted at once because isUpload is true.
            DialogHelper.instance.showProvinceDialog(mActivity, data, mSelectList) { value ->
                setProvinceView(value, true)
            }
        }
        rl_id_card_upload.setOnClickListener {
            val resumeInfo = mViewModel.resumeInfo().value
            val identityCardPortrait = resumeInfo?.identityCardPortrait
            val identityCardNationalEmblem = resumeInfo?.identityCardNationalEmblem
            // Only the portrait decides whether the upload screen opens prefilled. The
            // national-emblem image is passed even when it is null.
            if (!identityCardPortrait.isNullOrEmpty()){
                UpLoadIdCardActivity.start(this@MyModifyUserInfoActivity,identityCardPortrait, identityCardNationalEmblem)
            }else {
                UpLoadIdCardActivity.start(this@MyModifyUserInfoActivity)
            }

        }

        rl_vcr_upload.setOnClickListener {
            val resumeInfo = mViewModel.resumeInfo().value

            val introductionVideo = resumeInfo?.introductionVideo
            val introductionImage = resumeInfo?.introductionImage

            // Same rule as the ID card: the video alone decides whether existing media is passed
            // along.
            if (!introductionVideo.isNullOrEmpty()){
                UpLoadVCRActivity.start2(this@MyModifyUserInfoActivity,introductionVideo,introductionImage)
            }else {
                UpLoadVCRActivity.start2(this@MyModifyUserInfoActivity)
            }
        }

        rl_work_start_time.setOnClickListener {
            showStartDialog()
        }

        // The watcher only updates and colours the counter against 1000. It does not cut the text
        // short.
        ed_desc_myself.addTextChangedListener(MyTextWatcher(tv_txt_number, 1000))

        btn_save.setOnClickListener {
            // This is the map seeded by the resumeInfo observer, so saving before the profile has
            // loaded only shows a toast.
            val map = mViewModel.commitParams().value
            if (map.isNullOrEmpty()) {
                UIToast.show(this, "请填写信息")
                return@setOnClickListener
            }
            // The mobile number is never read from an input here. It comes from the seeded map.
            val moblie = map["mobile"]
            if (moblie.isNullOrEmpty()) {
                UIToast.show(this, "请输入手机号")
                return@setOnClickListener
            }

            // A null from checkBlank ends the save at this field. The same pattern follows for the
            // address, ID number and introduction.
            val mail = checkBlank(ed_email,this@MyModifyUserInfoActivity,"请输入邮箱地址") ?: return@setOnClickListener
            if (!AuthChecker.isEmail(mail)){
                UIToast.show(this@MyModifyUserInfoActivity,"请输入正确的邮箱地址")
                return@setOnClickListener
            }
            // The map is changed in place, so the LiveData's current value carries each edit from
            // here on.
            map["mail"] = mail

            // Only the province is required. Worked example: a profile with provinceId 0 and no
            // selection made stops here.
            if (mProvinceId == null || mProvinceId == 0) {
                UIToast.show(this, "请选择省、市、区")
                return@setOnClickListener
            }
            map["provinceId"] = mProvinceId.toString()
            // With no city chosen, the map keeps its seeded "cityId". For example, a server cityId
            // of null was seeded as "0", and "0" is what gets sent.
            mCityId?.let { map["cityId"] = it.toString() }
            mDistrictId?.let { map["districtId"] = it.toString() }
            val mail2 = checkBlank(ed_adress,this@MyModifyUserInfoActivity,"请输入详细地址") ?: return@setOnClickListener

            map["address"] = mail2

            val identityCard = checkBlank(ed_id_card_num,this@MyModifyUserInfoActivity,"请输入身份证号码") ?: return@setOnClickListener

            if (!AuthChecker.isIdCard(identityCard)){
                UIToast.show(this,"请输入正确的身份证号码")
                return@setOnClickListener
            }

            map["identityCard"] = identityCard

            // The photos are checked from the map's seeded values, not from any view on this
            // screen. One toast text covers both sides of the card.
            val identityCardPortrait = map["identityCardPortrait"]

            if (identityCardPortrait.isNullOrEmpty()){
                UIToast.show(this,"请上传身份证照片")
                return@setOnClickListener
            }


            val identityCardNationalEmblem = map["identityCardNationalEmblem"]

            if (identityCardNationalEmblem.isNullOrEmpty()){
                UIToast.show(this,"请上传身份证照片")
                return@setOnClickListener
            }


            if (mTempTime == 0L){
                UIToast.show(this,"请添加从业开始时间")
                return@setOnClickListener
            }

            // Sent as the raw long from TimeUtil.parseTime, turned into a decimal string.
            map["workingYears"] =mTempTime.toString()

            val content = checkBlank(ed_desc_myself,this@MyModifyUserInfoActivity,"请输入自我介绍") ?: return@setOnClickListener
            map["content"] = content
            // postValue applies later on the main thread. The next line still sends the edits,
            // because value is the same map object that was just changed in place.
            mViewModel.commitParams().postValue(map)
            mViewModel.submit(mViewModel.commitParams().value!!)
        }

    }

    override fun onRequestData() {
        mViewModel.loadData()
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // Shows or hides the shared loading dialog as the loading flag changes.
        mViewModel.loading().observe(this, {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })
        // Each time the province tree arrives, the profile is refreshed, so selectProvince can
        // resolve IDs against the tree.
        mViewModel.provinces().observe(this, {
            mViewModel.refresh()
        })
        // Before closing, it posts an event of type 10026, the same type onSuccess listens for.
        mViewModel.finishEvent().observe(this, {
            if (it) {
                EventBus.getDefault().post(EventBusBean(10026))
                finish()
            }
        })

        mViewModel.resumeInfo().observe(this,{
            tv_phone_number.text = it.mobile
            ed_email.setText(it.mail ?: "")
            // The IDs must be set before selectProvince, which rebuilds the displayed chain from
            // these three fields.
            mProvinceId = it.provinceId
            mCityId = it.cityId
            mDistrictId = it.districtId
            selectProvince()
            ed_adress.setText(it.address ?: "")
            ed_id_card_num.setText(it.identityCard ?: "")

            val identityCardPortrait = it.identityCardPortrait
            // The label changes only when both ID images exist. Otherwise it keeps its layout
            // text.
            if (!identityCardPortrait.isNullOrEmpty()){

                val identityCardNationalEmblem = it.identityCardNationalEmblem
                if (!identityCardNationalEmblem.isNullOrEmpty()){
                    tv_id_card_upload.text = "已上传"
                }
            }
            val introductionVideo = it.introductionVideo
            if (!introductionVideo.isNullOrEmpty()){

                val introductionImage = it.introductionImage
                if (!introductionImage.isNullOrEmpty()){
                    tv_vcr_upload.text = "已上传"
                }
            }
            ed_desc_myself.setText(it.content ?: "")
            // A missing workingYears becomes 0, which leaves the label in its default style and
            // blocks saving until a month is picked.
            mTempTime = it.workingYears ?: 0
            if (mTempTime != 0L){
                tv_work_start_time.text = TimeUtil.formatTime(mTempTime, 11).toString()
                tv_work_start_time.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_666666
                    )
                )
            }
            // Seeds the save map from the server copy. Missing strings become "" and missing IDs
            // become "0". btn_save later checks and overwrites the editable keys, while mobile and
            // the media URLs pass through unchanged.
            val params = HashMap<String, String>()
            params["mobile"] = it.mobile
            params["mail"] = it.mail ?: ""
            params["address"] = it.address ?: ""
            params["provinceId"] = (it.provinceId ?: 0).toString()
            params["cityId"] = (it.cityId ?: 0).toString()
            params["districtId"] = (it.districtId ?: 0).toString()
            params["identityCard"] = it.identityCard ?: ""
            params["content"] = it.content ?: ""
            params["identityCardPortrait"] = it.identityCardPortrait ?: ""
            params["identityCardNationalEmblem"] = it.identityCardNationalEmblem ?: ""
            params["introductionVideo"] = it.introductionVideo ?: ""
            params["introductionImage"] = it.introductionImage ?: ""
            mViewModel.commitParams().postValue(params)
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        // Refreshes the profile when another component, or this screen's finish path, posts type
        // 10026.
        if (eventBusBean.type == 10026) {
            mViewModel.refresh()
        }
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MyModifyUserInfoActivity::class.java))
        }
    }

    /**
     * Character counter for an input field. Only afterTextChanged does any work; the other two
     * callbacks are empty.
     */
    inner class MyTextWatcher(
        private val tvNum: AppCompatTextView,
        private val maxLength: Int
    ) : TextWatcher {

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable?) {
            // The counter turns red at the limit or past it. Worked example with maxLength 1000:
            // 1000 characters shows a red "1000/1000字", and 999 characters shows it in grey.
            if (s.toString().length >= maxLength) {
                tvNum.setTextColor(ContextCompat.getColor(this@MyModifyUserInfoActivity, R.color.color_ff4444))
            } else {
                tvNum.setTextColor(ContextCompat.getColor(this@MyModifyUserInfoActivity, R.color.color_999999))
            }
            tvNum.text = "${s.toString().length}/${maxLength}字"

        }

    }

    /**
     * Shows a province/city/district chain and stores its IDs. A chain of 1 sets only the province
     * and a chain of 2 adds the city. Any longer chain uses the first three entries. An empty
     * chain shows the grey placeholder. Region fields are submitted only when isUpload is true.
     */
    private fun setProvinceView(provinces: MutableList<ProvinceCityDistrictParse>, isUpload: Boolean) {
        mSelectList.clear()
        mSelectList = provinces
        if (mSelectList.isNotEmpty()) {
            tv_province.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_666666
                )
            )
            // With one or two entries, fields deeper than the chain keep whatever value they had
            // before.
            if (provinces.size == 1) {
                tv_province.text = provinces[0].name
                mProvinceId = provinces[0].provinceId
            } else if (provinces.size == 2) {
                mProvinceId = provinces[0].provinceId
                mCityId = provinces[1].cityId
                tv_province.text = "${provinces[0].name}${provinces[1].name}"
            } else {
                mProvinceId = provinces[0].provinceId
                mCityId = provinces[1].cityId
                mDistrictId = provinces[2].districtId
                // Long names are shortened by dropping the city. Worked example: a 3-character
                // province and a 7-character district total 10, so the label shows
                // "province...district".
                if (provinces[0].name.length + provinces[2].name.length >= 10) {
                    tv_province.text = "${provinces[0].name}...${provinces[2].name}"
                } else {
                    tv_province.text = "${provinces[0].name}${provinces[1].name}${provinces[2].name}"
                }
            }
            // Only the region dialog passes true, which submits just the region keys right away.
            // Rebuilding from the profile passes false, so nothing is sent.
            if (isUpload) {
                val params = mutableMapOf<String, String>()
                mProvinceId?.let { params["provinceId"] = "$it" }
                mCityId?.let { params["cityId"] = "$it" }
                mDistrictId?.let { params["districtId"] = "$it" }
                mViewModel.submit(params)
            }
        } else {
            tv_province.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_C9C9C9
                )
            )
            tv_province.text = "请选择省、市、区"
        }
    }
    /**
     * Rebuilds the chain from the stored IDs by walking the province tree. It stops at the first
     * level whose ID is null or 0. The last constructor argument marks the level: 1, 2 or 3.
     */
    private fun selectProvince() {
        val selectList = mutableListOf<ProvinceCityDistrictParse>()
        // With no province, the empty chain shows the placeholder.
        if (mProvinceId == null || mProvinceId == 0) {
            setProvinceView(selectList, false)
            return
        }
        // The !! means this must run after provinces() holds a value.
        mViewModel.provinces().value!!.forEach {
            if (mProvinceId == it.provinceId) {
                selectList.add(ProvinceCityDistrictParse(
                    it.name,
                    mProvinceId,
                    null,
                    null,
                    1
                ))
                it.cityList.forEach { value ->
                    if (mCityId == null || mCityId == 0) {
                        setProvinceView(selectList, false)
                        // This return leaves selectProvince itself, because forEach is inline, so
                        // the fallback call at the end is skipped. Worked example: province 5 with
                        // city 0 shows the province name only.
                        return
                    }
                    if (mCityId == value.cityId) {
                        selectList.add(ProvinceCityDistrictParse(
                            value.name,
                            mProvinceId,
                            mCityId,
                            null,
                            2
                        ))
                        // If a district ID matches nothing in the list, the loop ends and the
                        // fallback shows the province and city only.
                        value.districtList.forEach { districtValue ->
                            if (mDistrictId == null || mDistrictId == 0) {
                                setProvinceView(selectList, false)
                                return
                            }
                            if (mDistrictId == districtValue.districtId) {
                                selectList.add(ProvinceCityDistrictParse(
                                    districtValue.name,
                                    mProvinceId,
                                    mCityId,
                                    mDistrictId,
                                    3
                                ))
                                setProvinceView(selectList, false)
                                return
                            }
                        }
                    }
                }
            }
        }
        // Reached when an ID matches nothing in the tree. Whatever chain was built so far
        // (possibly none) is shown.
        setProvinceView(selectList, false)
    }
    /**
     * Builds the year/month picker once, with years from 1950 to the current year. Every year
     * lists months 1–12, except the current year, which stops at the current month.
     */
    private fun showStartDialog() {
        if (mPickerViewStartDialog == null) {
            val dialog = PickerViewDialog(this)
            mPickerViewStartDialog = dialog

            // 使用自定义布局
            dialog.setContentView(R.layout.dialog_time_customer_picker_year_month)
            // 找控件
            val optionsPickerView: OptionsPickerView<String>? = dialog.findViewById(R.id.optionsPickerView)
            val btnOk: com.zendemex.base.view.Button? = dialog.findViewById(R.id.btn_ok)
            val ibCancel: com.zendemex.base.view.ImageButton? = dialog.findViewById(R.id.ib_cancel)
            // 获取当前时间
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH counts from 0, hence the +1. Worked example: in the fourth month it
            // gives 4, and the current year lists 1–4.
            val month = calendar.get(Calendar.MONTH) + 1

            val list = mutableListOf<String>()
            val e = mutableListOf<MutableList<String>>()
            val allMonth = mutableListOf<String>()
            val yearMonth = mutableListOf<String>()
            for (item in 1..month) {
                yearMonth.add(item.toString())
            }
            for (item in 1..12) {
                allMonth.add(item.toString())
            }
            for (item in 1950..year) {
                list.add("$item")
                // Every year except the last shares this single 12-month list object.
                e.add(allMonth)
            }
            // The years are already ascending, so sorting leaves the order unchanged.
            list.sort()
            // Swaps the current year's months for the shortened list.
            e[e.lastIndex] = yearMonth
            // 设置数据
            optionsPickerView?.setLinkageData(list, e)
            // 设置选择器可见数目
            optionsPickerView?.setVisibleItems(5)
            optionsPickerView?.setResetSelectedPosition(true)
            // 取消显示选中item的背景矩形
            optionsPickerView?.setDrawSelectedRect(false)
            // 设置非选中item文字颜色
            optionsPickerView?.setNormalItemTextColor(Color.parseColor("#90000000"))
            // 设置选中item文字颜色
            optionsPickerView?.setSelectedItemTextColor(Color.parseColor("#B582FF"))
            // 设置选项文字行间距
            optionsPickerView?.setLineSpacing(10f)
            // 设置选项文字尺寸
            optionsPickerView?.setTextSize(22f, true)
            optionsPickerView?.setSoundEffect(false)

            // 设置选项选中监听事件
            optionsPickerView?.setOnOptionsSelectedListener(object : OnOptionsSelectedListener<String> {
                override fun onOptionsSelected(optionsFirst: Int, optionsFirstItem: String?, optionsSecond: Int, optionsSecondItem: String?, optionsThird: Int, optionsThirdItem: String?) {
                    // Pads the month to two digits before parsing. Worked example: year "2005"
                    // with month "3" becomes "2005-03", and month "11" gives "2005-11".
                    if (optionsSecondItem!!.toInt() < 10) {
                        mStartTime = TimeUtil.parseTime("$optionsFirstItem-0$optionsSecondItem", 6)
                    } else {
                        mStartTime = TimeUtil.parseTime("$optionsFirstItem-$optionsSecondItem", 6)
                    }
                }
            })
            btnOk?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // If nothing was scrolled since the dialog opened, the first year's January is
                    // used, which is "1950-01".
                    if (mStartTime == 0L) {
                        mStartTime = TimeUtil.parseTime("${list[0]}-01", 6)
                    }
                    mTempTime = mStartTime
                    tv_work_start_time.text  = TimeUtil.formatTime(mTempTime, 11).toString()
                    tv_work_start_time.setTextColor(
                        ContextCompat.getColor(
                            this@MyModifyUserInfoActivity,
                            R.color.color_666666
                        )
                    )

                    // Dismissing runs the listener below, which clears mStartTime. mTempTime keeps
                    // the confirmed value.
                    mPickerViewStartDialog?.dismiss()
                    val params = mutableMapOf<String,String>()
                    params["workingYears"] = "${mTempTime}"
                    // Only workingYears is submitted here, separately from the save button.
                    mViewModel.submit(params)
                }
            })
            ibCancel?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mPickerViewStartDialog?.dismiss()
                }
            })
            mPickerViewStartDialog?.show()
        } else {
            mPickerViewStartDialog?.show()
        }

        // Set again on every call, so this handler replaces the previous one.
        mPickerViewStartDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {

                // The reset makes each new opening start unselected, so OK without scrolling falls
                // back to the default month.
                mStartTime = 0
            }
        })
    }

}
