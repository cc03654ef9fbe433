/*
 * Shows a read-only case record for the user whose id arrives as the "userId" parameter. loadData
 * asks MyIncomeVisitorViewModel to load that record, and the caseFile observer passes it to
 * setData, which fills the labels, text areas and a tag flow layout. For each text field, a value
 * that is null, empty or the literal string "null" is treated as missing and its view is cleared.
 * A separate deleteSuccess observer shows a toast, posts an EventConfig on the default EventBus
 * and closes the host activity. The modify button opens a route built from userId and also
 * finishes the activity.
 */
package com.zendemex.ws.ui.me.visitor.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.dubmic.basic.view.UIToast
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagFlowLayout
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.SelectTagBean
import com.zendemex.doctor.bean.UserCaseFileBean
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.ws.ui.me.visitor.vm.MyIncomeVisitorViewModel
import app.session.UserSession
import app.card.factory.ClickProxy
import app.event.EventConfig
import app.login.LoginRouter
import app.util.AppContext
import app.util.ResourceUtil
import app.util.SpanUtil
import org.greenrobot.eventbus.EventBus
import com.zendemex.base.view.flowlayout.TagAdapter as BaseTagAdapter

/**
 * 查看病历
 */
class SeeCaseRecordFragment : IFragment<MyIncomeVisitorViewModel>() {

    /**
     * Filled from the "userId" parameter in getSelfArguments. It is the key passed to loadCaseFile
     * and the string opened by the modify click.
     */
    var userId = ""

    /**
     * Holds the tags shown in tag_visitor. setData appends to it and hands the same list to
     * TagAdapter.
     */
    private val selectTagList = ArrayList<SelectTagBean>()

    /**
     * Wraps the handler in ClickProxy and finishes the activity right after LoginRouter.openUrl,
     * so this screen does not stay under the opened route.
     */
    private fun addListener() {
        requireView().findViewById<TextView>(R.id.tv_modify)?.setOnClickListener(ClickProxy(View.OnClickListener {
            LoginRouter.openUrl(context, "${userId}")
            activity?.finish()
        }))
    }

    /**
     * For each of the four heading labels, passes the label's current text to SpanUtil with start
     * 0 and end 1 in color_FF5050, so only the first character is recolored. Each label must
     * therefore already hold its layout text when this runs from initUi.
     */
    private fun setUpTitle() {
        val text = requireView().findViewById<TextView>(R.id.tv_patient_tag)
        text?.text = SpanUtil.createColoredText(text.text.toString(), 0, 1, ResourceUtil.getColor(com.zendemex.base.R.color.color_FF5050))

        val text2 = requireView().findViewById<TextView>(R.id.tv_patient_problem)
        text2?.text = SpanUtil.createColoredText(text2.text.toString(), 0, 1, ResourceUtil.getColor(com.zendemex.base.R.color.color_FF5050))

        val text3 = requireView().findViewById<TextView>(R.id.tv_patient_target)
        text3?.text = SpanUtil.createColoredText(text3.text.toString(), 0, 1, ResourceUtil.getColor(com.zendemex.base.R.color.color_FF5050))

        val text4 = requireView().findViewById<TextView>(R.id.tv_patient_plan)
        text4?.text = SpanUtil.createColoredText(text4.text.toString(), 0, 1, ResourceUtil.getColor(com.zendemex.base.R.color.color_FF5050))
    }

    override fun getSelfArguments() {
        super.getSelfArguments()

        // A missing parameter falls back to the empty string, which is then used as the id for
        // loading and for the modify route.
        userId = getObjectParameters("userId", "").toString()
    }

    override fun getLayoutId() = R.layout.fragment_see_case


    /**
     * Runs after the view exists, because every step here calls requireView(). The edit icon is
     * hidden because this screen only displays the record.
     */
    override fun initUi() {
        super.initUi()
        requireView().findViewById<ImageView>(R.id.iv_modify).visibility = View.GONE
        setUpTitle()
        addListener()
    }

    /**
     * The doIt flag is ignored. The result depends only on whether the current UserSession has a
     * display id.
     */
    override fun isLogin(doIt: Boolean) = UserSession.getInstance().hasDisplayId()

    override fun initViewModelAction() {
        super.initViewModelAction()
        // Called with the fragment as the lifecycle owner, so setData runs each time caseFile
        // emits while the fragment is active.
        mViewModel.caseFile.observe(this) {
            setData(it)
        }
        mViewModel.deleteSuccess.observe(this) {
            // Only a true value takes effect. A false emission is ignored and the screen stays
            // open.
            if (it) {
                UIToast.show(AppContext.getContext(), "")
                EventBus.getDefault().post(EventConfig())
                activity?.finish()
            }
        }
    }

    /**
     * The result arrives asynchronously through the caseFile observer registered in
     * initViewModelAction.
     */
    override fun loadData() {
        mViewModel.loadCaseFile(userId)
    }

    /**
     * A null record leaves every view unchanged. Otherwise each string field is checked with the
     * same test (non-null, non-empty and not the text "null"), and the view is filled or cleared
     * accordingly. The two opposite checks on one field never both apply.
     */
    private fun setData(record: UserCaseFileBean?) {
        if (record != null) {
            with(record) {
                // The color span runs from index 4 to the end of the value. For a 10-character
                // value, characters 4 to 9 are recolored and the first four keep the view's
                // default color.
                if (consultName != null && consultName?.isNotEmpty()!! && consultName != "null") {
                    val realName = consultName ?: ""
                    requireView().findViewById<TextView>(R.id.tv_name).text =
                        SpanUtil.createColoredText(
                            realName, 4, realName.length,
                            ResourceUtil.getColor(com.zendemex.base.R.color.color_333333)
                        )
                }
                if (consultName == null || consultName?.isEmpty()!! || consultName == "null") {
                    requireView().findViewById<TextView>(R.id.tv_name).text = ""
                }
                // Disabling the field keeps the note read-only. The missing-note branch also
                // clears the hint, so an empty field shows nothing at all.
                requireView().findViewById<EditText>(R.id.et_nick).isEnabled = false
                if (note != null && note?.isNotEmpty()!! && note != "null") {
                    requireView().findViewById<EditText>(R.id.et_nick).setText(note)
                }
                if (note == null || note?.isEmpty()!! || note == "null") {
                    requireView().findViewById<EditText>(R.id.et_nick).setText("")
                    requireView().findViewById<EditText>(R.id.et_nick).hint = ""
                }
                if (sex != 1) {
                    requireView().findViewById<TextView>(R.id.tv_gender).text =
                        SpanUtil.createColoredText(
                            "",
                            3, 4, ResourceUtil.getColor(com.zendemex.base.R.color.color_333333)
                        )
                } else {
                    requireView().findViewById<TextView>(R.id.tv_gender).text =
                        SpanUtil.createColoredText(
                            "",
                            3, 4, ResourceUtil.getColor(com.zendemex.base.R.color.color_333333)
                        )
                }
                // Converted to a string before coloring, so the span from index 3 to the end uses
                // the string's length. A 5-character string has characters 3 and 4 recolored.
                val age = age.toString() + ""
                requireView().findViewById<TextView>(R.id.tv_age).text = SpanUtil.createColoredText(
                    age, 3, age.length, ResourceUtil.getColor(com.zendemex.base.R.color.color_333333)
                )
                // Same pattern as the name, but the span starts at index 6. For an 8-character
                // value, only characters 6 and 7 get color_333333.
                if (emergencyContactPerson != null && emergencyContactPerson?.isNotEmpty()!! && emergencyContactPerson != "null") {
                    val realName = emergencyContactPerson ?: ""
                    requireView().findViewById<TextView>(R.id.tv_connect).text =
                        SpanUtil.createColoredText(
                            realName, 6, realName.length,
                            ResourceUtil.getColor(com.zendemex.base.R.color.color_333333)
                        )
                }
                // When there is no contact person, the label falls back to a fixed uncolored
                // caption instead of being cleared.
                if (emergencyContactPerson == null || emergencyContactPerson?.isEmpty()!! || emergencyContactPerson == "null") {
                    requireView().findViewById<TextView>(R.id.tv_connect).text = "紧急联系人："
                }
                // The phone span starts at index 5 and the relation span below starts at index 3.
                // In both cases the span ends at the value's length.
                if (emergencyContactPersonPhone != null && emergencyContactPersonPhone?.isNotEmpty()!! && emergencyContactPersonPhone != "null") {
                    val realName = emergencyContactPersonPhone ?: ""
                    requireView().findViewById<TextView>(R.id.tv_mobile).text =
                        SpanUtil.createColoredText(
                            realName, 5, realName.length,
                            ResourceUtil.getColor(com.zendemex.base.R.color.color_333333)
                        )
                }
                if (emergencyContactPersonPhone == null || emergencyContactPersonPhone?.isEmpty()!! || emergencyContactPersonPhone == "null") {
                    requireView().findViewById<TextView>(R.id.tv_mobile).text = ""
                }
                if (relationStr != null && relationStr?.isNotEmpty()!! && relationStr != "null") {
                    val realName = relationStr ?: ""
                    requireView().findViewById<TextView>(R.id.tv_relation).text =
                        SpanUtil.createColoredText(
                            realName, 3, realName.length,
                            ResourceUtil.getColor(com.zendemex.base.R.color.color_333333)
                        )
                }
                if (relationStr == null || relationStr?.isEmpty()!! || relationStr == "null") {
                    requireView().findViewById<TextView>(R.id.tv_relation).text = ""
                }
                // The long text sections from here on are shown without spans. They are set to the
                // raw value or to an empty string.
                if (consultDesc != null && consultDesc!!.isNotEmpty() && consultDesc != "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_problem_content).text =
                        consultDesc
                }
                if (consultDesc == null || consultDesc!!.isEmpty() || consultDesc == "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_problem_content).text =
                        ""
                }
                if (consultPlan != null && consultPlan!!.isNotEmpty() && consultPlan != "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_plan_content).text =
                        consultPlan
                }
                if (consultPlan == null || consultPlan!!.isEmpty() || consultPlan == "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_plan_content).text =
                        ""
                }
                if (consultTarget != null && consultTarget!!.isNotEmpty() && consultTarget != "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_target_content).text =
                        consultTarget
                }
                if (consultTarget == null || consultTarget!!.isEmpty() || consultTarget == "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_target_content).text =
                        ""
                }
                if (userGrowth != null && userGrowth!!.isNotEmpty() && userGrowth != "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_grow_content).text =
                        userGrowth
                }
                if (userGrowth == null || userGrowth!!.isEmpty() || userGrowth == "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_grow_content).text =
                        ""
                }
                if (userDisposition != null && userDisposition!!.isNotEmpty() && userDisposition != "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_character_content).text =
                        userDisposition
                }
                if (userDisposition == null || userDisposition!!.isEmpty() || userDisposition == "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_character_content).text =
                        ""
                }
                if (userAffection != null && userAffection!!.isNotEmpty() && userAffection != "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_relationship_content).text =
                        userAffection
                }
                if (userAffection == null || userAffection!!.isEmpty() || userAffection == "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_relationship_content).text =
                        ""
                }
                if (userFamily != null && userFamily!!.isNotEmpty() && userFamily != "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_home_content).text =
                        userFamily
                }
                if (userFamily == null || userFamily!!.isEmpty() || userFamily == "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_home_content).text =
                        ""
                }
                if (userHealth != null && userHealth!!.isNotEmpty() && userHealth != "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_health_content).text =
                        userHealth
                }
                if (userHealth == null || userHealth!!.isEmpty() || userHealth == "null") {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_health_content).text =
                        ""
                }
                // Tags are appended in the fixed order type, degree, role, with the numbers 0, 1
                // and 2 passed as the second SelectTagBean argument. A missing value adds no tag,
                // so the list holds between zero and three new entries per call.
                if (userTypeStr != null && userTypeStr!!.isNotEmpty() && userTypeStr != "null") {
                    selectTagList.add(SelectTagBean(userTypeStr ?: "", 0))
                }
                if (userDegreeStr != null && userDegreeStr!!.isNotEmpty() && userDegreeStr != "null") {
                    selectTagList.add(SelectTagBean(userDegreeStr ?: "", 1))
                }
                if (userRoleStr != null && userRoleStr!!.isNotEmpty() && userRoleStr != "null") {
                    selectTagList.add(SelectTagBean(userRoleStr ?: "", 2))
                }
                // A new adapter is built over the shared list on every setData call. The safe call
                // skips this when the layout has no tag_visitor view.
                requireView().findViewById<TagFlowLayout>(R.id.tag_visitor)?.setAdapter(
                    TagAdapter(
                        selectTagList,
                        this@SeeCaseRecordFragment
                    )
                )
            }
        }
    }

    companion object {
        /**
         * Stores originUrl in the arguments under the key "originUrl".
         */
        fun newInstance(originUrl: String): SeeCaseRecordFragment {
            val fragment = SeeCaseRecordFragment()
            val bundle = Bundle()
            bundle.putString("originUrl", originUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Keeps a reference to the fragment so that it can take its context when inflating tag views.
     */
    class TagAdapter(
        list: List<SelectTagBean>,
        private val fragment: SeeCaseRecordFragment
    ) : BaseTagAdapter<SelectTagBean>(list) {
        override fun getView(layout: FlowLayout?, i: Int, bean: SelectTagBean?): View {
            // Inflated with a null parent, so the tag layout's root layout params are not applied
            // by the inflater.
            val view = LayoutInflater.from(fragment.requireContext())
                .inflate(R.layout.item_see_visitor_tag, null)

            // The bean is asserted non-null, so a null entry passed by the base adapter throws
            // here.
            view.findViewById<AppCompatTextView>(com.zendemex.doctor.health_ui.R.id.tv_text).text = bean!!.value
            return view
        }
    }
}
