/*
 * Lets the user pick one visitor type, one degree and one role from three tag groups that come
 * from the view model, then hands the chosen codes back to the hosting activity. Starting codes
 * arrive as fragment arguments. loadData asks the view model for the tag lists, and the observer
 * registered in initViewModelAction passes them to setData. setData builds one flow-layout adapter
 * per group, plus one for the strip of selected tags. The three code/value field pairs and
 * selectTagList are the shared state: radio-button listeners write them, close buttons in the
 * strip clear them, and each change refreshes the affected adapters and calls enableSaveBtn.
 */
package com.zendemex.ws.ui.me.visitor.tag

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.zendemex.base.view.flowlayout.TagAdapter
import app.card.factory.ClickProxy
import app.util.AppContext
import app.util.ResourceUtil
import app.util.SpanUtil
import com.dubmic.basic.view.UIToast
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagFlowLayout
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CodeValueBean
import com.zendemex.doctor.bean.ResultTagBean
import com.zendemex.doctor.bean.SelectTagBean
import com.zendemex.doctor.bean.UserTagBean
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.ws.ui.me.visitor.vm.MyIncomeVisitorViewModel

/**
 * A code of -1 in any of the three code fields means that group has no selection. Save validation,
 * enableSaveBtn and the initial strip seeding all test for that marker.
 */
class VisitorTagFragment : IFragment<MyIncomeVisitorViewModel>() {

    // ------------------------------- 固定写法（传参）-------------------------------

    companion object {

        /**
         * Stores the three starting codes under "tag_type", "tag_degree" and "tag_role". Pass -1
         * for a group with no earlier selection, because getSelfArguments copies these numbers
         * straight into the selection fields.
         */
        fun newInstance(
            typeCode: Int,
            degreeCode: Int,
            roleCode: Int
        ): VisitorTagFragment {
            val fragment = VisitorTagFragment()
            val bundle = Bundle()
            bundle.putInt("tag_type", typeCode)
            bundle.putInt("tag_degree", degreeCode)
            bundle.putInt("tag_role", roleCode)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Replaces the -1 field defaults with the argument values. requireArguments throws if the
     * fragment has no bundle, so instances should come from newInstance.
     */
    override fun getSelfArguments() {
        super.getSelfArguments()
        // 获取参数
        selectTypeCode = requireArguments().getInt("tag_type")
        selectDegreeCode = requireArguments().getInt("tag_degree")
        selectRoleCode = requireArguments().getInt("tag_role")
    }

    /**
     * The code is what gets saved; the matching value is only the label shown in the selected-tags
     * strip.
     */
    private var selectTypeCode = -1 // 选择的来访者类型code
    private var selectTypeValue: String? = null // 选择的来访者类型value

    private var selectDegreeCode = -1 // 选择的来访者程度code
    private var selectDegreeValue: String? = null // 选择的来访者程度value

    private var selectRoleCode = -1 // 选择的来访者身份code
    private var selectRoleValue: String? = null // 选择的来访者身份value

    /**
     * Entries are told apart by SelectTagBean.type: 0 for type, 1 for degree, 2 for role. The
     * strip adapter is built over this same list object, so the list is changed in place and then
     * refreshed with notifyDataChanged rather than replaced.
     */
    private var selectTagList = arrayListOf<SelectTagBean>() // 已选标签

    override fun getLayoutId(): Int = R.layout.fragment_visitor_tag

    /**
     * Returns the current login state from CurrentData; the doIt argument is not used.
     */
    override fun isLogin(doIt: Boolean): Boolean = CurrentData.getInstance().isLogin()

    override fun initUi() {
        super.initUi()

        // Recolours the range 0 to 1, that is the first character, of each group heading and keeps
        // the rest of the layout text as it is.
        requireView().findViewById<AppCompatTextView>(R.id.tv_visitor_type).let { visitorTypeTextView ->
            visitorTypeTextView.text = SpanUtil.createColoredText(
                visitorTypeTextView.text.toString(),
                0,
                1,
                ResourceUtil.getColor(com.zendemex.base.R.color.color_FF5050)
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_visitor_degree).let { visitorDegreeTextView ->
            visitorDegreeTextView.text = SpanUtil.createColoredText(
                visitorDegreeTextView.text.toString(),
                0,
                1,
                ResourceUtil.getColor(com.zendemex.base.R.color.color_FF5050)
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_visitor_role).let { visitorRoleTextView ->
            visitorRoleTextView.text = SpanUtil.createColoredText(
                visitorRoleTextView.text.toString(),
                0,
                1,
                ResourceUtil.getColor(com.zendemex.base.R.color.color_FF5050)
            )
        }

        // Runs before any tags load, so selectTagList is still empty and the count reads "已选 (0)".
        // The button is enabled only if all three argument codes differ from -1.
        enableSaveBtn()

        // 保存
        view?.findViewById<AppCompatTextView>(R.id.tv_save)?.let { saveButton ->
            saveButton.setOnClickListener(
                ClickProxy(object : View.OnClickListener {
                    // Checks the groups in the order type, degree, role and returns at the first
                    // missing one, so at most one toast shows per tap.
                    override fun onClick(v: View) {
                        if (selectTypeCode == -1) {
                            UIToast.show(AppContext.getContext(), "请选择来访者类型")
                            return
                        }
                        if (selectDegreeCode == -1) {
                            UIToast.show(AppContext.getContext(), "请选择来访者程度")
                            return
                        }
                        if (selectRoleCode == -1) {
                            UIToast.show(AppContext.getContext(), "请选择来访者身份")
                            return
                        }

                        // The codes are sent as strings inside a Serializable ResultTagBean under
                        // "content_key"; whoever reads the result must use that key.
                        val intent = Intent()
                        val bundle = Bundle()
                        bundle.putSerializable(
                            "content_key",
                            ResultTagBean(
                                selectTypeCode.toString(),
                                selectDegreeCode.toString(),
                                selectRoleCode.toString()
                            )
                        )
                        intent.putExtras(bundle)
                        // The result is set before finish so it is delivered to the activity that
                        // started this one.
                        requireActivity().setResult(Activity.RESULT_OK, intent)
                        requireActivity().finish()
                    }
                })
            )
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()

        // The fragment is the lifecycle owner, so setData runs only while the fragment is at least
        // started, and the observer is removed once the fragment is destroyed.
        mViewModel.getUserTagData().observe(this, Observer<UserTagBean> { setData(it) })
    }

    /**
     * Only starts the request; the tags arrive later through the observer registered in
     * initViewModelAction.
     */
    override fun loadData() {
        // 获取标签
        mViewModel.loadUserTag()
    }

    private fun setData(userTagBean: UserTagBean?) {
        // A null payload leaves every view unchanged.
        if (userTagBean == null) return
        // 类型
        if (userTagBean.userTypeArray.isNullOrEmpty()) {
            // A missing or empty type list hides both the heading and its flow layout. The degree
            // and role groups repeat this pattern.
            requireView().findViewById<TagFlowLayout>(R.id.tag_type).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_visitor_type).visibility = View.GONE
        } else {
            // Finds the label for a preselected code; if several entries share the code, the last
            // one wins. Example: starting code 3 with entries (1,"A") and (3,"C") gives "C". If
            // nothing matches, the value stays null and the strip seeding skips this group.
            if (selectTypeCode != -1) {
                userTagBean.userTypeArray.forEach {
                    if (it.code == selectTypeCode) {
                        selectTypeValue = it.value
                    }
                }
            }
            requireView().findViewById<TagFlowLayout>(R.id.tag_type).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_visitor_type).visibility = View.VISIBLE
            // Each item is rebuilt from the field state on every bind, so calling
            // notifyDataChanged is how this group's buttons are brought back in line after a
            // change.
            requireView().findViewById<TagFlowLayout>(R.id.tag_type).adapter =
                object : TagAdapter<CodeValueBean>(userTagBean.userTypeArray) {
                    override fun getView(
                        parent: FlowLayout?,
                        position: Int,
                        t: CodeValueBean?
                    ): View {
                        // Every item is inflated fresh on its own, so the radio buttons do not
                        // clear one another and no listener from an earlier bind is carried over.
                        val itemView = LayoutInflater.from(requireContext())
                            .inflate(R.layout.item_visitor_tag, null)
                        val textView = itemView.findViewById<AppCompatRadioButton>(R.id.rb_text)
                        // The t!! throws if the adapter ever passes a null item.
                        textView.text = t!!.value
                        // The checked state is set before the listener is attached, so binding a
                        // preselected item does not run the selection logic or add a strip entry.
                        textView.isChecked = selectTypeCode == t.code
                        // Tapping an already checked radio button does not uncheck it, so only the
                        // true branch does any work; deselecting happens through the close button
                        // in the strip.
                        textView.setOnCheckedChangeListener(object :
                            CompoundButton.OnCheckedChangeListener {
                            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                                if (isChecked) {
                                    selectTypeCode = t.code
                                    selectTypeValue = t.value

                                    // If a type entry (type 0) already exists, its label is
                                    // replaced instead of a second entry being added. Example:
                                    // switching from "A" to "C" leaves one type tag in the strip,
                                    // now showing "C".
                                    var hasType = false
                                    selectTagList.forEach {
                                        if (it.type == 0) {
                                            hasType = true
                                            it.value = selectTypeValue
                                        }
                                    }
                                    if (!hasType) {
                                        selectTagList.add(SelectTagBean(selectTypeValue, 0))
                                    }

                                    // The strip adapter reads the same selectTagList, so
                                    // refreshing it shows the new or renamed tag.
                                    view?.findViewById<TagFlowLayout>(R.id.tag_select)?.let { selectLayout ->
                                        selectLayout.adapter?.notifyDataChanged()
                                    }

                                    // Rebinds this group so the item that was checked before is
                                    // drawn unchecked.
                                    notifyDataChanged()

                                    // Updates the save button state and the selected count.
                                    enableSaveBtn()
                                }
                            }
                        })
                        return itemView
                    }
                }
        }

        // 程度
        if (userTagBean.userDegreeArray.isNullOrEmpty()) {
            requireView().findViewById<TagFlowLayout>(R.id.tag_degree).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_visitor_degree).visibility = View.GONE
        } else {
            // Uses the same lookup and adapter as the type group, but degree tags go into the
            // strip with type 1.
            if (selectDegreeCode != -1) {
                userTagBean.userDegreeArray.forEach {
                    if (it.code == selectDegreeCode) {
                        selectDegreeValue = it.value
                    }
                }
            }
            requireView().findViewById<TagFlowLayout>(R.id.tag_degree).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_visitor_degree).visibility = View.VISIBLE
            requireView().findViewById<TagFlowLayout>(R.id.tag_degree).adapter =
                object : TagAdapter<CodeValueBean>(userTagBean.userDegreeArray) {
                    override fun getView(
                        parent: FlowLayout?,
                        position: Int,
                        t: CodeValueBean?
                    ): View {
                        val itemView = LayoutInflater.from(requireContext())
                            .inflate(R.layout.item_visitor_tag, null)
                        val textView = itemView.findViewById<AppCompatRadioButton>(R.id.rb_text)
                        textView.text = t!!.value
                        textView.isChecked = selectDegreeCode == t.code
                        textView.setOnCheckedChangeListener(object :
                            CompoundButton.OnCheckedChangeListener {
                            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                                if (isChecked) {
                                    selectDegreeCode = t.code
                                    selectDegreeValue = t.value

                                    // Here the search is for the degree entry, type 1.
                                    var hasType = false
                                    selectTagList.forEach {
                                        if (it.type == 1) {
                                            hasType = true
                                            it.value = selectDegreeValue
                                        }
                                    }
                                    if (!hasType) {
                                        selectTagList.add(SelectTagBean(selectDegreeValue, 1))
                                    }

                                    view?.findViewById<TagFlowLayout>(R.id.tag_select)?.let { selectLayout ->
                                        selectLayout.adapter?.notifyDataChanged()
                                    }

                                    notifyDataChanged()

                                    enableSaveBtn()
                                }
                            }
                        })
                        return itemView
                    }
                }
        }

        // 身份
        if (userTagBean.userRoleArray.isNullOrEmpty()) {
            requireView().findViewById<TagFlowLayout>(R.id.tag_role).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_visitor_role).visibility = View.GONE
        } else {
            // Uses the same lookup and adapter again, with role tags going into the strip as type
            // 2.
            if (selectRoleCode != -1) {
                userTagBean.userRoleArray.forEach {
                    if (it.code == selectRoleCode) {
                        selectRoleValue = it.value
                    }
                }
            }
            requireView().findViewById<TagFlowLayout>(R.id.tag_role).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_visitor_role).visibility = View.VISIBLE
            requireView().findViewById<TagFlowLayout>(R.id.tag_role).adapter =
                object : TagAdapter<CodeValueBean>(userTagBean.userRoleArray) {
                    override fun getView(
                        parent: FlowLayout?,
                        position: Int,
                        t: CodeValueBean?
                    ): View {
                        val itemView = LayoutInflater.from(requireContext())
                            .inflate(R.layout.item_visitor_tag, null)
                        val textView = itemView.findViewById<AppCompatRadioButton>(R.id.rb_text)
                        textView.text = t!!.value
                        textView.isChecked = selectRoleCode == t.code
                        textView.setOnCheckedChangeListener(object :
                            CompoundButton.OnCheckedChangeListener {
                            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                                if (isChecked) {
                                    selectRoleCode = t.code
                                    selectRoleValue = t.value

                                    // Here the search is for the role entry, type 2.
                                    var hasType = false
                                    selectTagList.forEach {
                                        if (it.type == 2) {
                                            hasType = true
                                            it.value = selectRoleValue
                                        }
                                    }
                                    if (!hasType) {
                                        selectTagList.add(SelectTagBean(selectRoleValue, 2))
                                    }

                                    view?.findViewById<TagFlowLayout>(R.id.tag_select)?.let { selectLayout ->
                                        selectLayout.adapter?.notifyDataChanged()
                                    }

                                    notifyDataChanged()

                                    enableSaveBtn()
                                }
                            }
                        })
                        return itemView
                    }
                }

            // 已选标签
            if (selectTypeCode != -1 && !selectTypeValue.isNullOrEmpty()) {
                // Seeds the strip with the starting selections whose labels were found, in the
                // order type, degree, role. This block sits inside the role branch, so it runs
                // only when the role list is non-empty. Example: arguments (3, -1, 7) with both
                // labels found give two entries and the count "已选 (2)".
                selectTagList.add(
                    SelectTagBean(
                        selectTypeValue,
                        0
                    )
                )
            }
            if (selectDegreeCode != -1 && !selectDegreeValue.isNullOrEmpty()) {
                selectTagList.add(
                    SelectTagBean(
                        selectDegreeValue,
                        1
                    )
                )
            }
            if (selectRoleCode != -1 && !selectRoleValue.isNullOrEmpty()) {
                selectTagList.add(
                    SelectTagBean(
                        selectRoleValue,
                        2
                    )
                )
            }
            // Updates the count now that the seeded entries exist.
            enableSaveBtn()
            // 已选标签
            view?.findViewById<TagFlowLayout>(R.id.tag_select)?.let { tagFlowLayout ->
                tagFlowLayout.adapter = object : TagAdapter<SelectTagBean>(selectTagList) {
                    // Each strip item shows the tag label and a close button; the tag's type
                    // decides which group gets cleared.
                    override fun getView(
                        parent: FlowLayout?,
                        position: Int,
                        t: SelectTagBean?
                    ): View {
                        val itemView = LayoutInflater.from(requireContext())
                            .inflate(R.layout.item_visitor_tag_select, null)
                        // The text view id comes from the health_ui module's R class, while the
                        // close icon id comes from this module's R.
                        val textView = itemView.findViewById<AppCompatTextView>(com.zendemex.doctor.health_ui.R.id.tv_text)
                        val closeButton = itemView.findViewById<AppCompatImageView>(R.id.iv_close)
                        textView.text = t!!.value
                        closeButton.setOnClickListener(
                            ClickProxy(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // Sets the group's code back to -1 and refreshes that group's
                                    // adapter, so its items are redrawn with the former choice
                                    // unchecked.
                                    when (t.type) {
                                        0 -> {
                                            selectTypeCode = -1
                                            selectTypeValue = ""
                                            view?.findViewById<TagFlowLayout>(R.id.tag_type)?.adapter?.notifyDataChanged()
                                        }
                                        1 -> {
                                            selectDegreeCode = -1
                                            selectDegreeValue = ""
                                            view?.findViewById<TagFlowLayout>(R.id.tag_degree)?.adapter?.notifyDataChanged()
                                        }
                                        2 -> {
                                            selectRoleCode = -1
                                            selectRoleValue = ""
                                            view?.findViewById<TagFlowLayout>(R.id.tag_role)?.adapter?.notifyDataChanged()
                                        }
                                    }

                                    // Removes this exact entry object from the shared list, then
                                    // rebinds this strip adapter so the tag disappears.
                                    selectTagList.remove(t)
                                    notifyDataChanged()

                                    // Disables save, because one code is now -1, and lowers the
                                    // count.
                                    enableSaveBtn()
                                }
                            })
                        )
                        return itemView
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun enableSaveBtn() {
        view?.findViewById<AppCompatTextView>(R.id.tv_save)?.let {
            // Enabled only when all three groups hold a code other than -1, which matches the
            // checks in the save click.
            it.isEnabled = selectTypeCode != -1 && selectDegreeCode != -1 && selectRoleCode != -1
        }

        // Counts strip entries, not codes; for example, two selected groups show "已选 (2)".
        // requireView throws if the view is gone, so this should be called only while the view
        // exists.
        if (selectTagList.isEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_select_num).text = "已选 (0)"
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_select_num).text = "已选 (${selectTagList.size})"
        }
    }
}
