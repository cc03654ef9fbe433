/*
 * Drives the general service editing form: it pre-fills the form from an existing service,
 * collects and checks the user's input, and hands the result to the next screen. All shared state
 * goes through an EditServiceViewModel owned by the activity. initViewModelAction watches two of
 * its values: the selected tags, which are shown in a horizontal list, and the service being
 * edited, which fills the radio buttons, texts, switches, tag flags and address. initView wires
 * the controls; the tag and address dialogs write back into the ViewModel and the local region
 * ids. The next button picks the extra-option list for the following step, checks the form, builds
 * a SaveServiceBean, posts it and navigates on.
 */
package com.zendemex.ws.ui.service

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.consult.prefs.LogUtil
import app.card.factory.checkBlank
import com.dubmic.basic.utils.UIUtils
import com.dubmic.basic.view.UIToast
import com.google.gson.Gson
import com.zendemex.base.BaseFragment
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.doctor.widget.HorizontalDecoration
import com.zendemex.ws.adapter.ServiceSortAdapter
import com.zendemex.ws.bean.ProvinceCityDistrictParse
import com.zendemex.ws.bean.SaveServiceBean
import com.zendemex.ws.bean.ServiceType1
import com.zendemex.ws.bean.TagSortBean
import kotlinx.android.synthetic.main.fragment_edit_service1.*

/**
 * describe 通用服务编辑
 **/
class EditServiceFragment1 : BaseFragment() {

    // Shows the selected tags. Every list this fragment posts to selectedTags ends with an empty
    // TagSortBean whose tagId is 0; that entry is skipped when the tag ids are collected at save
    // time.
    private val serviceSortAdapterLazy by lazy { ServiceSortAdapter(mActivity) }
    // Current province/city/district chain. It is passed to the province dialog as the
    // pre-selection and is replaced by setProvinceView.
    private var selectList: MutableList<ProvinceCityDistrictParse> = mutableListOf()
    // Region ids come from pre-fill or from setProvinceView; while null they are sent as 0 in
    // SaveServiceBean.
    private var provinceId: Int? = null
    private var cityId: Int? = null
    private var districtId: Int? = null

    private lateinit var viewModel: EditServiceViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Scoped to the activity, so the activity and sibling fragments share the same LiveData
        // values. It is assigned before super.onCreate so it is already set for any base-class
        // code run from that call.
        viewModel = ViewModelProvider(requireActivity())[EditServiceViewModel::class.java]
        super.onCreate(savedInstanceState)
    }


    override fun initLayout() = R.layout.fragment_edit_service1

    // Nothing is requested here; data reaches this fragment only through the shared ViewModel.
    override fun onRequestData(initial: Boolean) {

    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // The adapter never gets more than three entries. Two tags plus the placeholder make three
        // entries, and all are shown; three tags plus the placeholder make four, and take(3) drops
        // the placeholder.
        viewModel.selectedTags().observe(this, Observer { list ->
            if (list.size > 3) {
                serviceSortAdapterLazy.addAll(true, list.take(3))
            } else {
                serviceSortAdapterLazy.addAll(true, list)
            }
        })
        // Fires when the service being edited arrives. Checking a radio button here also fires the
        // rg_service_type listener, which sets isPro and the visibility of the fields.
        viewModel.editServiceData().observe(this, Observer { saveServiceBean ->
            if (saveServiceBean.type == 0) {
                rb_pre_consult.isChecked = true

            } else {
                rb_normal_consult.isChecked = true
            }

            // The tag tree must already be loaded; the !! below throws if it is null.
            val originTagList =
                viewModel.tagTree().value
            LogUtil.e("somao--", "originSortList  $originTagList")
            LogUtil.e("somao--", "tagList  ${saveServiceBean.tagList}")

            // tagList must be non-null and non-empty, or this line throws.
            val tagName = saveServiceBean.tagList!![0]

            // first parent category containing the first selected tag
            val size = originTagList!!.size
            // The labelled break leaves both loops at the first match. If no child matches,
            // parentPosition keeps its previous value, which starts at 0.
            loop@ for (index in 0 until size) {
                for (tag in originTagList[index].doctorTagTreeList!!) {
                    if (tagName == tag.name) {
                        parentPosition = index
                        break@loop
                    }
                }
            }

            val list2 = mutableListOf<TagSortBean>()

            // Only children of the parent found above are matched, so saved tags under any other
            // parent are dropped. Each match is flagged in the tree in place and kept in tagList
            // order.
            saveServiceBean.tagList.forEach {

                originTagList[parentPosition].doctorTagTreeList!!.forEach { it1 ->

                    if (it == it1.name) {
                        it1.isSelect = true
                        list2.add(TagSortBean(it, it1.tagId))
                    }
                }
            }
            LogUtil.e("somao--", "list  ${list2}")

            // Appends the placeholder. postValue delivers on the main thread later, so the
            // observer above redraws after this callback returns.
            val copy = list2.plus(TagSortBean("", 0))
            viewModel.selectedTags().postValue(copy.toMutableList())
            // Reposts the same tree object so that observers see the isSelect flags set above.
            viewModel.tagTree().postValue(originTagList)
            et_title.setText(saveServiceBean.title)
            ed_service_introduction.setText(saveServiceBean.description)
            et_face_adress.setText(saveServiceBean.address)

            // Durations are in milliseconds; for example 1500000 is 25 × 60 × 1000. A value
            // matching none of the four branches leaves every time button unchecked.
            duration = saveServiceBean.duration

            when(duration){
                1500000L ->{
                    rb_time_25.isChecked = true
                }
                3000000L ->{
                    rb_time_50.isChecked = true
                }
                4500000L ->{
                    rb_time_75.isChecked = true
                }
                6000000L ->{
                    rb_time_100.isChecked = true
                }
            }

            // Only entries with status 1 are applied. Checking a switch fires its listener in
            // initView, which reveals the matching price field.
            saveServiceBean.serviceInfo?.forEach {
                if (it.type == "video" && it.status == 1) {
                    switch_video.isChecked = true
                    edit_input_video.setText(it.price.toString())
                }
                if (it.type == "audio" && it.status == 1) {
                    switch_voice.isChecked = true
                    edit_input_voice.setText(it.price.toString())
                }
                if (it.type == "offline" && it.status == 1) {
                    switch_face.isChecked = true
                    edit_input_face.setText(it.price.toString())

                    // Region ids are loaded only when the offline entry is active.
                    provinceId = saveServiceBean.province
                    cityId = saveServiceBean.city
                    districtId = saveServiceBean.district

                    val adressList = mutableListOf<ProvinceCityDistrictParse>()

                    // A null or 0 province counts as no address; the empty list makes
                    // setProvinceView show the default label.
                    if (provinceId != null && provinceId != 0) {
                        // The province list must already be loaded; !! throws otherwise.
                        val list = viewModel.provinceList().value
                        list!!.forEach {
                            if (provinceId != null && provinceId == it.provinceId) {
                                // Builds the chain as province, then city, then district. The last
                                // argument is 1, 2 or 3 by depth, and each deeper entry repeats
                                // the ids of its parents.
                                adressList.add(
                                    ProvinceCityDistrictParse(
                                        it.name,
                                        provinceId,
                                        null,
                                        null,
                                        1
                                    )
                                )
                                // return@forEach only ends the current pass of the nearest forEach
                                // lambda, so the scan goes on with the next element instead of
                                // stopping.
                                it.cityList.forEach { it1 ->
                                    if (cityId != null && cityId != 0) {
                                        if (cityId == it1.cityId) {
                                            adressList.add(
                                                ProvinceCityDistrictParse(
                                                    it1.name,
                                                    provinceId,
                                                    cityId,
                                                    null,
                                                    2
                                                )
                                            )

                                            it1.districtList.forEach { it2 ->
                                                if (cityId != null) {
                                                    if (districtId != null && districtId != 0) {
                                                        if (districtId == it2.districtId) {
                                                            adressList.add(
                                                                ProvinceCityDistrictParse(
                                                                    it2.name,
                                                                    provinceId,
                                                                    cityId,
                                                                    districtId,
                                                                    3
                                                                )
                                                            )
                                                            return@forEach
                                                        }
                                                    } else {
                                                        return@forEach
                                                    }
                                                } else {
                                                    return@forEach
                                                }
                                            }
                                        }
                                    } else {
                                        return@forEach
                                    }
                                }
                            }
                        }

                        // Both branches pass the chain on; setProvinceView sets the button text
                        // and copies the ids back from the list.
                        setProvinceView(adressList)
                    } else {
                        setProvinceView(adressList)
                    }
                }
            }
        })
    }

    // Index in the tag tree of the parent category whose children are selected. It is set by
    // pre-fill and by the tag dialog, and read by the delete listener.
    private var parentPosition = 0
    // Defaults to 25 minutes, which is 1,500,000 ms.
    private var duration = 25 * 60 * 1000L

    override fun initView(v: View) {

        // The isPro flag set on the activity controls later branches in btn_next. The pre-consult
        // type offers only the 25-minute slot and shows a fixed name instead of the title and
        // introduction.
        rg_service_type.setOnCheckedChangeListener { group, checkedId ->

            if (checkedId == R.id.rb_pre_consult) {

                (requireActivity() as EditServiceActivity).isPro = true
                // Pre-consult hides the whole face-to-face section.
                include_face.isVisible = false

                rb_time_25.isVisible = true
                rb_time_50.isVisible = false
                rb_time_75.isVisible = false
                rb_time_100.isVisible = false

                tv_title_pro_name.isVisible = true
                line_pro.isVisible = true
                et_title.isVisible = false
                tv_title_num.isVisible = false
                tv_service_introduction.isVisible = false
                ed_service_introduction.isVisible = false
                tv_service_introduction_num.isVisible = false

            } else {
                (requireActivity() as EditServiceActivity).isPro = false
                // Normal consult offers the 50/75/100-minute slots, shows the face-to-face
                // section, and brings back the editable title and introduction.
                include_face.isVisible = true

                rb_time_25.isVisible = false
                rb_time_50.isVisible = true
                rb_time_75.isVisible = true
                rb_time_100.isVisible = true

                tv_title_pro_name.isVisible = false
                line_pro.isVisible = false
                et_title.isVisible = true
                tv_title_num.isVisible = true
                tv_service_introduction.isVisible = true
                ed_service_introduction.isVisible = true
                tv_service_introduction_num.isVisible = true
            }
        }
        val sortRecycler = recycler_sort
        // Tags are laid out in one horizontal row, with 8 dp gaps added by the decoration.
        sortRecycler.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        val spacing = UIUtils.dp2px(mActivity, 8)
        sortRecycler.addItemDecoration(HorizontalDecoration(spacing, true))

        sortRecycler.adapter = serviceSortAdapterLazy
        // Seeds the list with just the placeholder when nothing is selected yet, so the adapter
        // has an entry to show. A list that pre-fill has already posted is left alone.
        if (viewModel.selectedTags().value.isNullOrEmpty()) {
            val sortList = mutableListOf(TagSortBean("", 0))
            viewModel.selectedTags().postValue(sortList)
        }


        // Each watcher only writes "length/max字" under its field; the limits 22, 1000 and 100 are
        // shown, not enforced here.
        et_title.addTextChangedListener(
            CharCountWatcher(
                tv_title_num,
                22
            )
        )
        ed_service_introduction.addTextChangedListener(
            CharCountWatcher(
                tv_service_introduction_num,
                1000
            )
        )
        et_face_adress.addTextChangedListener(
            CharCountWatcher(
                tv_adress_num,
                100
            )
        )

        // Each switch shows or hides its price input and the currency label next to it.
        switch_video.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                edit_input_video.isVisible = true
                tv_yuan2.isVisible = true
            } else {
                edit_input_video.isVisible = false
                tv_yuan2.isVisible = false
            }
        }

        switch_voice.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                edit_input_voice.isVisible = true
                tv_yuan3.isVisible = true
            } else {
                edit_input_voice.isVisible = false
                tv_yuan3.isVisible = false
            }
        }

        // The face-to-face switch also controls the address picker, the address text and its
        // counter.
        switch_face.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                edit_input_face.isVisible = true
                tv_yuan1.isVisible = true
                tv_face_adress.isVisible = true
                btn_select_adress.isVisible = true
                et_face_adress.isVisible = true
                tv_adress_num.isVisible = true
            } else {
                edit_input_face.isVisible = false
                tv_yuan1.isVisible = false
                tv_face_adress.isVisible = false
                btn_select_adress.isVisible = false
                et_face_adress.isVisible = false
                tv_adress_num.isVisible = false
            }
        }

        // The dialog opens only once the tag tree is loaded; before that the tap does nothing.
        serviceSortAdapterLazy.setOnAddSortListener {

            viewModel.tagTree().value?.let {


                // The callback receives the index of the chosen parent and the children picked
                // under it.
                DialogHelper.showServiceSortDialog(
                    mActivity,
                    it,
                    { position, list ->

                        parentPosition = position

                        // Placeholder appended, as in every list posted to selectedTags.
                        val copy = list.plus(TagSortBean("", 0))

                        viewModel.selectedTags().postValue(copy.toMutableList())

                        // Flags the parent and every child whose tagId is in the picked list, in
                        // place, then reposts the tree.
                        it[position].isSelect = true
                        it[position].doctorTagTreeList?.forEach {
                            list.forEach { it1 ->

                                if (it.tagId == it1.tagId) {
                                    it.isSelect = true
                                }
                            }
                        }
                        viewModel.tagTree().postValue(it)
                    },
                    {
                        LogUtil.e("dismiss--", "dismiss  ")
                    })
            }
        }

        // Removes the entry from the adapter and the entry at the same index from the ViewModel
        // list. This relies on the adapter holding a prefix of that list, which take(3) keeps
        // true.
        serviceSortAdapterLazy.setOnDeleteListener { index ->
            serviceSortAdapterLazy.removeItem(index)
            val list = (viewModel.selectedTags().value)
            // Read before removal so that the tree flag of the removed tag can be cleared below.
            var tagId: Int? = list?.get(index)?.tagId
            list?.removeAt(index)

            LogUtil.e("somao--", "remove  $list")

            viewModel.selectedTags().postValue(list)
            val tagParsers = viewModel.tagTree().value

            tagParsers?.let {
                // only the trailing empty placeholder is left
                if (!list.isNullOrEmpty() && list.size < 2) {

                    it[parentPosition].isSelect = false
                    it[parentPosition].doctorTagTreeList?.forEach {

                        it.isSelect = false
                    }
                } else {

                    it[parentPosition].isSelect = true
                    it[parentPosition].doctorTagTreeList?.forEach {

                        if (it.tagId == tagId) {

                            it.isSelect = false
                        }
                    }
                }
            }
            // Reposts the mutated tree so that observers refresh the flags.
            viewModel.tagTree().postValue(viewModel.tagTree().value)
        }


        // Opens only when provinces are loaded, pre-selecting selectList; the chosen chain comes
        // back through setProvinceView.
        btn_select_adress.setOnClickListener {
            viewModel.provinceList().value?.let {

                DialogHelper.showProvinceDialog(
                    mActivity,
                    it,
                    selectList,
                    { listID ->
                        setProvinceView(listID)
                    })
            }
        }

        // serviceTypes index 0 holds the pre-consult options and index 1 the normal ones.
        btn_next.setOnClickListener {

            val serviceOtherProList = viewModel.baseServiceInfo().value?.serviceTypes?.get(0)?.serviceOthers

            val serviceOtherOfflineList =
                viewModel.baseServiceInfo().value?.serviceTypes?.get(1)?.serviceOthers
            val serviceOtherProList2 = viewModel.editServiceData().value?.properties
            // mServiceId 0 means a new service, which takes the base list for the chosen type.
            // When editing, the saved properties are reused only if the type is unchanged;
            // switching type takes the base list of the new type.
            if ((mActivity as EditServiceActivity).mServiceId == 0L) {

                if ((requireActivity() as EditServiceActivity).isPro) {
                    viewModel.serviceOtherList().postValue(serviceOtherProList)
                } else {
                    viewModel.serviceOtherList().postValue(serviceOtherOfflineList)
                }
            } else {

                if (viewModel.editServiceData().value?.type == 0) {

                    if ((requireActivity() as EditServiceActivity).isPro) {
                        viewModel.serviceOtherList().postValue(serviceOtherProList2)
                    } else {
                        viewModel.serviceOtherList().postValue(serviceOtherOfflineList)
                    }
                } else {

                    if ((requireActivity() as EditServiceActivity).isPro) {
                        viewModel.serviceOtherList().postValue(serviceOtherProList)
                    } else {
                        viewModel.serviceOtherList().postValue(serviceOtherProList2)
                        // Clears every long-service flag, then flags only the ids saved in
                        // longServiceId.
                        val longServices = viewModel.longServiceList().value
                        longServices?.forEach {
                            it.isSelect = false
                        }
                        // longServiceId is a comma-separated id string; for example "3,7" becomes
                        // [3, 7]. Empty pieces are skipped; every other piece must parse as a Long.
                        val list: List<Long>? =
                            viewModel.editServiceData().value?.longServiceId?.split(",")
                                ?.filter { it.isNotEmpty() }
                                ?.map { it.toLong() }


                        // Stops at the first item with each id. longServices must be non-null
                        // whenever ids are present, or !! throws.
                        if (!list.isNullOrEmpty()) {
                            list.forEach { ItemId ->
                                for (item in longServices!!) {
                                    if (item.longServiceId == ItemId) {
                                        item.isSelect = true
                                        break
                                    }
                                }
                            }
                        }
                        viewModel.longServiceList().postValue(longServices)
                    }
                }
            }


            // These ViewModel posts happen before the checks below, so they stay in effect even
            // when a check ends the click.
            if ((requireActivity() as EditServiceActivity).isPro) {

                // Pre-consult is always 25 minutes. For normal consult, if no slot is checked the
                // earlier value remains, but the slot check below stops the save anyway.
                duration = 25 * 60 * 1000L
            } else {

                if (rb_time_50.isChecked) {

                    duration = 50 * 60 * 1000L
                } else if (rb_time_75.isChecked) {

                    duration = 75 * 60 * 1000L

                } else if (rb_time_100.isChecked) {

                    duration = 100 * 60 * 1000L
                }
            }

            // consultId of the logged-in member, passed as the first SaveServiceBean argument.
            val id = CurrentData.user().memberBean.consultId

            val tabList = mutableListOf<Int>()
            // Placeholder entries (tagId 0) are skipped. For example, tags 4 and 9 give "4,9".
            // Because the adapter holds at most three entries, at most three ids are sent.
            serviceSortAdapterLazy.data.forEach {
                if (it.tagId != 0) {
                    tabList.add(it.tagId)
                }
            }
            val tags = tabList.joinToString(",")
            // 0 for pre-consult and 1 for normal, the same codes the pre-fill reads from
            // saveServiceBean.type.
            val serviceType =
                if ((requireActivity() as EditServiceActivity).isPro) 0 else 1
            val adress = et_face_adress.text.toString().trim()
            val videoPrice =
                edit_input_video.text.toString().trim()
            val voicePrice =
                edit_input_voice.text.toString().trim()
            val facePrice =
                edit_input_face.text.toString().trim()

            // The checks run in order; the first failure shows a toast and returns before anything
            // is saved or navigated.
            if (!rb_pre_consult.isChecked && !rb_normal_consult.isChecked
            ) {
                UIToast.show(requireActivity(), "请选择服务类型")
                return@setOnClickListener
            }

            if (tags.isEmpty()) {
                UIToast.show(requireActivity(), "请选择困扰分类")
                return@setOnClickListener
            }

            // Pre-consult uses a fixed title. Otherwise a null result from checkBlank ends the
            // click through the elvis return.
            val title = if ((requireActivity() as EditServiceActivity).isPro) {
                "体验咨询"
            } else {
                et_title.checkBlank(requireActivity(), "请输入标题") ?: return@setOnClickListener
            }

            val des = if ((requireActivity() as EditServiceActivity).isPro) {

                ""

            } else {
                ed_service_introduction.checkBlank(
                    requireActivity(),
                    "请输入服务介绍"
                )
                    ?: return@setOnClickListener
            }

            if (rb_pre_consult.isChecked && !rb_time_25.isChecked
            ) {

                UIToast.show(requireActivity(), "请选择服务时段")
                return@setOnClickListener
            }
            if (rb_normal_consult.isChecked &&
                !rb_time_50.isChecked && !rb_time_75.isChecked && !rb_time_100
                    .isChecked
            ) {
                UIToast.show(requireActivity(), "请选择服务时段")
                return@setOnClickListener
            }
            if (!switch_video.isChecked && !switch_voice.isChecked
                && !switch_face.isChecked
            ) {

                UIToast.show(requireActivity(), "请选择服务方式")
                return@setOnClickListener
            }

            if (switch_video.isChecked && videoPrice.isEmpty()) {

                UIToast.show(requireActivity(), "请输入视频咨询价格")
                return@setOnClickListener
            }
            if (switch_voice.isChecked && voicePrice.isEmpty()) {

                UIToast.show(requireActivity(), "请输入语音咨询价格")
                return@setOnClickListener
            }

            // Face-to-face price and address are checked only for normal consult; pre-consult
            // always sends offline as off.
            if (!(requireActivity() as EditServiceActivity).isPro) {

                if (switch_face.isChecked) {

                    if (facePrice.toString().isEmpty()) {
                        UIToast.show(requireActivity(), "请输入见面咨询价格")
                        return@setOnClickListener
                    }
                    if (adress.isEmpty()) {
                        UIToast.show(requireActivity(), "请输入见面咨询详细地址")
                        return@setOnClickListener
                    }
                }

            }


            // Always three entries, video, audio and offline, each with status 1 or 0 and the
            // entered price or 0.0; the list is sent as a JSON string.
            val list = mutableListOf(
                ServiceType1(
                    "video",
                    if (switch_video.isChecked) 1 else 0,
                    if (switch_video.isChecked) videoPrice.toDouble() else 0.0,
                    "视频咨询"
                ), ServiceType1(
                    "audio",
                    if (switch_voice.isChecked) 1 else 0,
                    if (switch_voice.isChecked) voicePrice.toDouble() else 0.0,
                    "语音咨询"
                ),
                if ((requireActivity() as EditServiceActivity).isPro) ServiceType1(
                    "offline",
                    0,
                    0.0,
                    "面对面咨询"
                ) else
                    ServiceType1(
                        "offline",
                        if (switch_face.isChecked) 1 else 0,
                        if (switch_face.isChecked) facePrice.toDouble() else 0.0,
                        "面对面咨询"
                    )
            )

            // Null region ids are sent as 0.
            val save = SaveServiceBean(
                id,
                title,
                des,
                tags,
                serviceType,
                duration,
                Gson().toJson(list),
                "",
                "0",
                0, provinceId ?: 0,
                cityId ?: 0,
                districtId ?: 0,
                adress
            )
            LogUtil.e("somao--", "save  $save")
            // The next fragment reads the posted bean from the shared ViewModel; navigation uses
            // the clicked view to find the controller.
            viewModel.saveServiceData().postValue(save)
            Navigation.findNavController(it).navigate(R.id.action_editServiceFragment1_to_editServiceFragment2)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Placeholder

    // Counts UTF-16 chars after each change; for example "hello" with max 22 shows "5/22字".
    class CharCountWatcher(val tvNum: AppCompatTextView, val maxLength: Int) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            tvNum.text = "${s.toString().length}/${maxLength}字"
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    // Empties the old list object, then keeps a reference to the one passed in.
    private fun setProvinceView(list: MutableList<ProvinceCityDistrictParse>) {
        selectList.clear()
        selectList = list

        // An empty chain resets only the label; the region ids are not touched here.
        if (list.isNullOrEmpty()) {
            btn_select_adress.setText("选择地址")
        } else {

            if (list.size == 1) {
                btn_select_adress.setText(list[0].name.toString())
                provinceId = list[0].provinceId

            } else if (list.size == 2) {
                // With two levels the label is province and city joined together.
                provinceId = list[0].provinceId
                cityId = list[1].cityId
                btn_select_adress.setText(list[0].name + list[1].name)
            } else {
                provinceId = list[0].provinceId
                cityId = list[1].cityId
                districtId = list[2].districtId
                // Shortens long labels. For example, if the province and district names total 10
                // or more chars, the label is "province...district"; otherwise all three names are
                // joined.
                if (list[0].name.length + list[2].name.length >= 10) {

                    btn_select_adress.setText(list[0].name + "..." + list[2].name)

                } else {
                    btn_select_adress.setText(list[0].name + list[1].name + list[2].name)
                }
            }
        }
    }
}
