/*
 * Shows and edits a visitor's case record for the user id taken from the fragment arguments,
 * loading the case file through the view model and filling the on-screen rows from it. Every
 * editable value is kept in caseParams, one string map that the load path, the result callbacks,
 * the save button and the create button all read and write. Tags and long text fields are edited
 * on other screens launched through activity result contracts, and their results come back through
 * lightTag2 and lightContent2, which write caseParams and refresh the create button. The note
 * field is edited in place, with keyboard show and hide handling and a delayed unfocus posted on a
 * main-thread handler that is cleared in onDestroyView.
 */
package com.zendemex.ws.ui.me.visitor.record

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dubmic.basic.view.UIToast
import app.session.UserSession
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.ResultTagBean
import com.zendemex.doctor.bean.UserCaseFileBean
import com.zendemex.doctor.bean.WriteContentResultBean
import app.util.AppContext
import app.util.ResourceUtil
import app.util.SpanUtil
import app.event.EventConfig
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.doctor.handler.GlobalHandler
import app.login.LoginRouter
import app.card.factory.ClickProxy
import com.zendemex.doctor.utils.SoftKeyBoardListener
import com.zendemex.ws.ui.me.visitor.launcher.ContentWriteResultContract
import com.zendemex.ws.ui.me.visitor.launcher.SelectTagResultContract
import com.zendemex.ws.ui.me.visitor.vm.MyIncomeVisitorViewModel
import org.greenrobot.eventbus.EventBus
import com.zendemex.base.R as BaseR

/**
 * Works against MyIncomeVisitorViewModel, which supplies the caseFile, saveResult and createResult
 * streams observed below and the loadCaseFile, saveCase and createCase calls.
 */
class MaintainCaseRecordFragment : IFragment<MyIncomeVisitorViewModel>() {


    /**
     * Filled from the fragment arguments in getSelfArguments and then used for loading, as the
     * "userId" entry sent on save and create, and as the suffix of the route opened after a
     * successful create.
     */
    private var userId = ""

    /**
     * Keys are the request field names, such as "userType", "consultDesc", "note" and "userId".
     * Values may be empty strings (lightTag2 writes "" for missing tags), so both submit paths
     * drop empty values with filterValues before sending.
     */
    private val caseParams = hashMapOf<String, String>()

    /**
     * Created lazily on the main looper; it only carries the delayed unfocus runnables, which
     * onDestroyView removes so none of them calls requireView after the view is gone.
     */
    private val handlerDelegate by lazy {
        GlobalHandler(Looper.getMainLooper(), this)
    }


    /**
     * The contract is kept as a field so launchSelectTag can set the current tag values on it
     * before each launch; the launch input itself is null.
     */
    private val selectTagContract = SelectTagResultContract()
    /**
     * The Activity Result API needs registration while the fragment is being set up, so this runs
     * at construction; the callback forwards the returned tags, or null, to lightTag2.
     */
    private val selectTagLauncher =
        registerForActivityResult(selectTagContract) { result ->
            lightTag2(result)
        }

    /**
     * Holds the title, content, type and length limit for the next editor launch, which
     * toWritePage sets just before launching.
     */
    private val contentWriteContract = ContentWriteResultContract()
    /**
     * Registered at construction like the tag launcher; the edited text comes back to
     * lightContent2, which files it under the result's type.
     */
    private val contentWriteLauncher =
        registerForActivityResult(contentWriteContract) { result ->
            lightContent2(result)
        }

    /**
     * 软键盘状态监听
     */
    private val softKeyBoardDelegate by lazy {
        // Lazy because requireActivity throws before the fragment is attached.
        SoftKeyBoardListener(requireActivity())
    }
    /**
     * Only the hidden event matters here: once the keyboard closes, the note field loses focus so
     * the cursor does not stay active.
     */
    private val softKeyBoardListener = object : SoftKeyBoardListener.KeyboardListener {

        override fun onKeyboardShown(keyboardHeight: Int) {
        }

        // Looks the field up each time, so this relies on the view still existing when the
        // keyboard closes.
        override fun onKeyboardHidden(i: Int) {
            requireView().findViewById<AppCompatEditText>(R.id.et_nick)
                ?.run { unFocusOnInput(this) }
        }
    }

    /**
     * Unwatching and clearing the handler come before super, while the activity and the view are
     * still reachable, so no late callback touches a destroyed view.
     */
    override fun onDestroyView() {
        softKeyBoardDelegate.unwatch(requireActivity(), softKeyBoardListener)
        handlerDelegate.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * The order matters: the keyboard listener is attached, then the label text already in the
     * layout is recoloured, then the click and text handlers are wired.
     */
    override fun initUi() {
        super.initUi()
        softKeyBoardDelegate.setListener(softKeyBoardListener)
        highlightPatientLabels()
        initListeners()
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // Each loaded case file goes through setData, which both fills the display and seeds
        // caseParams.
        mViewModel.caseFile.observe(this, Observer {
            setData(it)
        })
        // Only a true result gives feedback; a false result is ignored here.
        mViewModel.saveResult.observe(this, Observer {
            if (it) {
                UIToast.show(AppContext.getContext(), "")
            }
        })
        // On a successful create the event is posted before the activity finishes, then a route
        // built from userId is opened with the fragment's context, and finally the host activity
        // is closed.
        mViewModel.createResult.observe(this, Observer {
            if (it) {
                EventBus.getDefault().post(EventConfig());
                LoginRouter.openUrl(
                    context,
                    "" + userId
                )
                activity?.finish()
            }
        })
    }

    /**
     * Starts the request only; the result arrives later through the caseFile observer set up in
     * initViewModelAction.
     */
    override fun loadData() {
        mViewModel.loadCaseFile(userId)
    }

    /**
     * The doIt flag is not used; the answer depends only on whether the current session has a
     * display id.
     */
    override fun isLogin(doIt: Boolean): Boolean {
        return UserSession.getInstance().hasDisplayId()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_modify_case
    }

    /**
     * Each content row opens the editor with the value already in caseParams, so the user edits
     * the current text, and passes the caseParams key as the type. That key must match a case in
     * lightContent2's when for the row to be redrawn. Only the plan row passes a non-empty title.
     */
    private fun initListeners() {
        requireView().findViewById<LinearLayout>(R.id.ll_tag).setOnClickListener(ClickProxy(View.OnClickListener {
            launchSelectTag()
        }))
        requireView().findViewById<LinearLayout>(R.id.ll_problem)?.setOnClickListener(ClickProxy(View.OnClickListener {
            toWritePage("", caseParams["consultDesc"] ?: "", "consultDesc")
        }))
        requireView().findViewById<LinearLayout>(R.id.ll_target)?.setOnClickListener(ClickProxy(View.OnClickListener {
            toWritePage("", caseParams["consultTarget"] ?: "", "consultTarget")
        }))
        requireView().findViewById<LinearLayout>(R.id.ll_plan)?.setOnClickListener(ClickProxy(View.OnClickListener {
            toWritePage("咨询计划/方案", caseParams["consultPlan"] ?: "", "consultPlan")
        }))
        requireView().findViewById<LinearLayout>(R.id.ll_grow)?.setOnClickListener(ClickProxy(View.OnClickListener {
            toWritePage("", caseParams["userGrowth"] ?: "", "userGrowth")
        }))
        requireView().findViewById<LinearLayout>(R.id.ll_character)?.setOnClickListener(ClickProxy(View.OnClickListener {
            toWritePage("", caseParams["userDisposition"] ?: "", "userDisposition")
        }))
        requireView().findViewById<LinearLayout>(R.id.ll_relationship)
            ?.setOnClickListener(ClickProxy(View.OnClickListener {
                toWritePage("", caseParams["userAffection"] ?: "", "userAffection")
            }))
        requireView().findViewById<LinearLayout>(R.id.ll_home)?.setOnClickListener(ClickProxy(View.OnClickListener {
            toWritePage("", caseParams["userFamily"] ?: "", "userFamily")
        }))
        requireView().findViewById<LinearLayout>(R.id.ll_health)
            ?.setOnClickListener(
                ClickProxy(View.OnClickListener {
                    toWritePage("", caseParams["userHealth"] ?: "", "userHealth")
                }))
        requireView().findViewById<LinearLayout>(R.id.ll_nick)
            ?.setOnClickListener(
                ClickProxy(View.OnClickListener {
                    // Tapping the note row puts focus and the keyboard on the note field instead
                    // of opening another screen.
                    focusOnInput(requireView().findViewById(R.id.et_nick))
                }))
        // Every text change posts a new unfocus three seconds later, and earlier posts are not
        // cancelled. For example, edits at 0 s and at 2 s post runnables due at 3 s and 5 s, and
        // the field first loses focus at 3 s.
        requireView().findViewById<AppCompatEditText>(R.id.et_nick)
            ?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    handlerDelegate.postDelayed({
                        unFocusOnInput(requireView().findViewById(R.id.et_nick))
                    }, 3000L)
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })

        // Save sends whatever is filled in without validation. The note is copied only when it is
        // not blank, userId is always added, and empty values are removed. For example,
        // {userType="", consultDesc="abc", userId="42"} becomes {consultDesc="abc", userId="42"}.
        requireView().findViewById<AppCompatTextView>(R.id.tv_save_temp)
            ?.setOnClickListener(ClickProxy(View.OnClickListener {
                if (!requireView().findViewById<AppCompatEditText>(R.id.et_nick).text.isNullOrEmpty() && !requireView().findViewById<AppCompatEditText>(
                        R.id.et_nick
                    ).text.isNullOrBlank()
                ) {
                    caseParams["note"] =
                        requireView().findViewById<AppCompatEditText>(R.id.et_nick).text.toString()
                }
                caseParams["userId"] = userId
                val params = caseParams.filterValues { it.isNotEmpty() }
                mViewModel.saveCase(params)
            }))
        requireView().findViewById<AppCompatTextView>(R.id.tv_create)
            ?.setOnClickListener(ClickProxy(View.OnClickListener {
                // Create checks in a fixed order: all three tags, then description, target and
                // plan. The first missing value shows a toast and return@OnClickListener leaves
                // only this click lambda, so nothing is sent.
                if (caseParams["userType"].isNullOrEmpty() || caseParams["userDegree"].isNullOrEmpty() || caseParams["userRole"].isNullOrEmpty()) {
                    UIToast.show(
                        AppContext.getContext(), "请填写来访者标签"
                    )
                    return@OnClickListener
                }

                if (caseParams["consultDesc"].isNullOrEmpty()) {
                    UIToast.show(
                        AppContext.getContext(), ""
                    )
                    return@OnClickListener
                }

                if (caseParams["consultTarget"].isNullOrEmpty()) {
                    UIToast.show(
                        AppContext.getContext(), ""
                    )
                    return@OnClickListener
                }

                if (caseParams["consultPlan"].isNullOrEmpty()) {
                    UIToast.show(
                        AppContext.getContext(), ""
                    )
                    return@OnClickListener
                }

                // Once validation passes, the request is built the same way as in the save
                // handler: note when not blank, userId, and empty values dropped.
                if (!requireView().findViewById<AppCompatEditText>(R.id.et_nick).text.isNullOrEmpty() && !requireView().findViewById<AppCompatEditText>(
                        R.id.et_nick
                    ).text.isNullOrBlank()
                ) {
                    caseParams["note"] =
                        requireView().findViewById<AppCompatEditText>(R.id.et_nick).text.toString()
                }
                caseParams["userId"] = userId
                val params = caseParams.filterValues { it.isNotEmpty() }
                mViewModel.createCase(params)
            }))
    }

    /**
     * Turns the create button on only when description, target and plan are all non-empty. Tags
     * are not checked here, which is why the create click still checks them. It runs from
     * lightContent2, so before any content arrives the button keeps its layout state.
     */
    private fun refreshSubmitState() {
        if (caseParams["consultDesc"].isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_create)?.isEnabled = false
            return
        }

        if (caseParams["consultTarget"].isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_create)?.isEnabled = false
            return
        }

        if (caseParams["consultPlan"].isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_create)?.isEnabled = false
            return
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_create)?.isEnabled = true
    }

    /**
     * Recolours the first character of the four required-field labels by passing the range 0 to 1
     * to SpanUtil. It reads the text already set by the layout, so it must run after the view is
     * inflated, as initUi ensures.
     */
    private fun highlightPatientLabels() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_patient_tag)?.run {
            text = SpanUtil.createColoredText(

                text.toString(), 0, 1, ResourceUtil.getColor(BaseR.color.color_FF5050)
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_patient_problem)?.run {
            text = SpanUtil.createColoredText(

                text.toString(), 0, 1, ResourceUtil.getColor(BaseR.color.color_FF5050)
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_patient_target)?.run {
            text = SpanUtil.createColoredText(

                text.toString(), 0, 1, ResourceUtil.getColor(BaseR.color.color_FF5050)
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_patient_plan)?.run {
            text = SpanUtil.createColoredText(

                text.toString(), 0, 1, ResourceUtil.getColor(BaseR.color.color_FF5050)
            )
        }
    }

    /**
     * Copies the current tag values into the contract so the selector opens with them; a tag that
     * was never set is passed as null.
     */
    private fun launchSelectTag() {
        selectTagContract.userType = caseParams["userType"]
        selectTagContract.userDegree = caseParams["userDegree"]
        selectTagContract.userRole = caseParams["userRole"]
        selectTagLauncher.launch(null)
    }

    override fun getSelfArguments() {
        super.getSelfArguments()
        // Whatever the argument lookup returns is turned into a string, with "" as the default
        // when the key is absent.
        userId = getObjectParameters("userId", "").toString()
    }

    companion object {
        const val modifyTypeKey = "modify_type"
        const val modifyContentKey = "modify_content"
        const val modifyLengthKey = "modify_length"
        const val tagTypeKey = "tag_type"
        const val tagDegreeKey = "tag_degree"
        const val tagRoleKey = "tag_role"
        const val modifyTitleKey = "modify_title"


        /**
         * Puts originUrl into the arguments Bundle before returning the fragment, so it is
         * available once the fragment is attached.
         */
        fun newInstance(originUrl: String): MaintainCaseRecordFragment {
            val args = Bundle().apply {
                putString("originUrl", originUrl)
            }
            return MaintainCaseRecordFragment().apply {
                arguments = args
            }
        }

    }

    /**
     * Enables and focuses the field, then places the cursor. Blank or empty text gives position 0,
     * otherwise the end of the text: "abc" gives 3. The keyboard is shown last, once the field
     * holds focus.
     */
    private fun focusOnInput(input: AppCompatEditText) {
        input.isEnabled = true
        input.isFocusable = true
        input.isFocusableInTouchMode = true
        input.requestFocus()


        input.setSelection(
            if (input.text.isNullOrBlank() || input.text.isNullOrEmpty()) 0 else input.text.toString().length
        )

        showKey(input)
    }

    /**
     * Focus is cleared before the keyboard is hidden, so the field no longer owns input when the
     * window drops the keyboard.
     */
    private fun unFocusOnInput(input: AppCompatEditText) {
        input.clearFocus()
        hideKey(input)
    }


    /**
     * Hides the keyboard through the host activity's decor view window token, so it works
     * whichever view holds focus; flag 0 requests no special hide mode.
     */
    private fun hideKey(view: View) {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            (getContext() as Activity).window.decorView.windowToken,
            0
        )
    }


    /**
     * Closes any keyboard on the window first, then asks for the keyboard on the given view with
     * no flags.
     */
    private fun showKey(view: View) {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            (getContext() as Activity).window.decorView.windowToken,
            0
        )
        imm.showSoftInput(view, 0)

    }


    /**
     * Sets all editor inputs on the shared contract right before launching, with a fixed
     * 600-character limit. The launch input is null because the contract fields carry the data.
     */
    private fun toWritePage(title: String, content: String, type: String) {
        contentWriteContract.content = content
        contentWriteContract.title = title
        contentWriteContract.type = type
        contentWriteContract.maxLength = 600
        contentWriteLauncher.launch(null)
    }


    /**
     * 回填来访者标签并更新显示
     */
    private fun lightTag2(data: ResultTagBean?) {
        // A null result, such as a cancelled selector, changes nothing. The tag row turns grey
        // (C4) when any of the three tags is missing and dark (333333) when all are present. Each
        // tag is then stored in caseParams, or "" when null, empty or the literal "null". For
        // example, ResultTagBean("a", null, "null") stores userType="a", userDegree="" and
        // userRole="", and the row turns grey.
        data?.run {
            if (userType.isNullOrEmpty() || userDegree.isNullOrEmpty() || userRole.isNullOrEmpty()
            ) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_patient_tag_content)
                    .setText("")
                requireView().findViewById<AppCompatTextView>(R.id.tv_patient_tag_content)
                    ?.setTextColor(ResourceUtil.getColor(BaseR.color.color_C4))
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_patient_tag_content).setText("")
                requireView().findViewById<AppCompatTextView>(R.id.tv_patient_tag_content)
                    ?.setTextColor(ResourceUtil.getColor(BaseR.color.color_333333))
            }
            if (!userType.isNullOrEmpty() && userType != "null") {
                caseParams["userType"] = "$userType"
            }
            if (userType.isNullOrEmpty() || userType == "null") {
                caseParams["userType"] = ""
            }
            if (!userDegree.isNullOrEmpty() && userDegree != "null") {
                caseParams["userDegree"] = "$userDegree"
            }
            if (userDegree.isNullOrEmpty() || userDegree == "null") {
                caseParams["userDegree"] = ""
            }
            if (!userRole.isNullOrEmpty() && userRole != "null") {
                caseParams["userRole"] = "$userRole"
            }
            if (userRole.isNullOrEmpty() || userRole == "null") {
                caseParams["userRole"] = ""
            }
        }
    }

    /**
     * 展示个人信息
     */
    private fun setData(data: UserCaseFileBean?) {
        // A null file is ignored. Each text field is treated as missing when null, empty or the
        // literal string "null". For present values, the span starts at a fixed offset and runs to
        // the end of the string.
        data?.let {
            // 姓名
            if (!it.consultName.isNullOrEmpty() && it.consultName != "null"){
                requireView().findViewById<AppCompatTextView>(R.id.tv_name).text =
                    SpanUtil.createColoredText(

                        "" + it.consultName,
                        4,
                        "${it.consultName}".length,
                        ResourceUtil.getColor(BaseR.color.color_333333)
                    )
            }
            if (it.consultName.isNullOrEmpty() || it.consultName == "null") {
                requireView().findViewById<AppCompatTextView>(R.id.tv_name).text = ""
            }

            //昵称
            if (!it.note.isNullOrEmpty() && it.note != "null"){
                // The note is written only when present; otherwise the field keeps whatever it
                // already holds.
                requireView().findViewById<AppCompatEditText>(R.id.et_nick).setText(it.note)
            }

            //性别
            if (it.sex == 1) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_gender).text =
                    SpanUtil.createColoredText(
                        "",
                        3,
                        4,
                        ResourceUtil.getColor(BaseR.color.color_333333)
                    )
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_gender).text =
                    SpanUtil.createColoredText(
                        "",
                        3,
                        4,
                        ResourceUtil.getColor(BaseR.color.color_333333)
                    )
            }

            //年龄
            requireView().findViewById<AppCompatTextView>(R.id.tv_age).text =
                SpanUtil.createColoredText(
                    "${it.age}",
                    3,
                    "${it.age}".length,
                    ResourceUtil.getColor(BaseR.color.color_333333)
                )

            //紧急联系人
            if (!it.emergencyContactPerson.isNullOrEmpty() && it.emergencyContactPerson != "null"){
                // The span for the contact name runs from a fixed start offset to the end of the
                // string.
                requireView().findViewById<AppCompatTextView>(R.id.tv_connect).text =
                    SpanUtil.createColoredText(

                        "" + it.emergencyContactPerson,
                        6,
                        "${it.emergencyContactPerson}".length,
                        ResourceUtil.getColor(BaseR.color.color_333333)
                    )
            }
            // A missing contact resets the row to its bare label text, so no earlier value stays
            // on screen.
            if (it.emergencyContactPerson.isNullOrEmpty() || it.emergencyContactPerson == "null") {
                requireView().findViewById<AppCompatTextView>(R.id.tv_connect).text = "紧急联系人："
            }

            //电话
            if (!it.emergencyContactPersonPhone.isNullOrEmpty() && it.emergencyContactPersonPhone != "null"){
                // The phone span also runs from a fixed offset to the end of the string.
                requireView().findViewById<AppCompatTextView>(R.id.tv_mobile).text =
                    SpanUtil.createColoredText(

                        "" + it.emergencyContactPersonPhone,
                        5,
                        "${it.emergencyContactPersonPhone}".length,
                        ResourceUtil.getColor(BaseR.color.color_333333)
                    )
            }
            // A missing phone clears the row, so a value from an earlier load does not remain.
            if (it.emergencyContactPersonPhone.isNullOrEmpty() || it.emergencyContactPersonPhone == "null") {
                requireView().findViewById<AppCompatTextView>(R.id.tv_mobile).text = ""
            }

            //与紧急联系人关系
            if (!it.relationStr.isNullOrEmpty() && it.relationStr != "null"){
                // The relation span starts at a fixed offset and runs to the end of the string.
                requireView().findViewById<AppCompatTextView>(R.id.tv_relation).text =
                    SpanUtil.createColoredText(

                        "" + it.relationStr,
                        3,
                        "${it.relationStr}".length,
                        ResourceUtil.getColor(BaseR.color.color_333333)
                    )
            }
            // A missing relation clears the row, as with the phone.
            if (it.relationStr.isNullOrEmpty() || it.relationStr == "null") {
                requireView().findViewById<AppCompatTextView>(R.id.tv_relation).text = ""
            }

            // The loaded tags go through lightTag2, so caseParams and the tag row follow the same
            // rules as a value returned from the selector.
            lightTag2(ResultTagBean(it.userType, it.userDegree, it.userRole))

            // Each content field is replayed through lightContent2 only when present, so a missing
            // field leaves its caseParams key as it was and its row unchanged. refreshSubmitState
            // runs once for each field replayed.
            if (!it.consultDesc.isNullOrEmpty() && it.consultDesc != "null"){
                lightContent2(
                    WriteContentResultBean(
                        "consultDesc",
                        it.consultDesc
                    )
                )
            }
            if (!it.consultPlan.isNullOrEmpty() && it.consultPlan != "null"){
                // 咨询计划
                lightContent2(
                    WriteContentResultBean(
                        "consultPlan",
                        it.consultPlan
                    )
                )
            }
            if (!it.consultTarget.isNullOrEmpty() && it.consultTarget != "null"){
                // 咨询目标
                lightContent2(
                    WriteContentResultBean(
                        "consultTarget",
                        it.consultTarget
                    )
                )
            }
            if (!it.userGrowth.isNullOrEmpty() && it.userGrowth != "null"){
                // 来访者成长经历
                lightContent2(
                    WriteContentResultBean(
                        "userGrowth",
                        it.userGrowth
                    )
                )
            }
            if (!it.userDisposition.isNullOrEmpty() && it.userDisposition != "null"){
                // 来访者性格特点
                lightContent2(
                    WriteContentResultBean(
                        "userDisposition",
                        it.userDisposition
                    )
                )
            }
            if (!it.userAffection.isNullOrEmpty() && it.userAffection != "null"){
                // 来访者情感关系
                lightContent2(
                    WriteContentResultBean(
                        "userAffection",
                        it.userAffection
                    )
                )
            }
            if (!it.userFamily.isNullOrEmpty() && it.userFamily != "null"){
                // 来访者家庭状况
                lightContent2(
                    WriteContentResultBean(
                        "userFamily",
                        it.userFamily
                    )
                )
            }
            if (!it.userHealth.isNullOrEmpty() && it.userHealth != "null"){
                // 来访者健康状况
                lightContent2(
                    WriteContentResultBean(
                        "userHealth",
                        it.userHealth
                    )
                )
            }
        }
    }

    /**
     * 回填编辑内容并更新对应条目的显示
     */
    private fun lightContent2(data: WriteContentResultBean?) {
        // A null result, such as a cancelled editor, changes nothing. The content is stored under
        // its type before refreshSubmitState runs, so the button check sees the new value. A type
        // with no matching branch is still stored but redraws no row.
        data?.run {
            caseParams[data.type] = data.content
            refreshSubmitState()
            when (type) {
                "consultDesc" -> {

                    // 咨询问题
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_problem_content)
                        ?.setText("")
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_problem_content)
                        ?.setTextColor(
                            ResourceUtil.getColor(
                                BaseR.color.color_333333
                            )
                        )
                }
                "consultPlan" -> {
                    // 咨询计划
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_plan_content)
                        ?.setText("")
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_plan_content)
                        ?.setTextColor(
                            ResourceUtil.getColor(
                                BaseR.color.color_333333
                            )
                        )
                }
                "consultTarget" -> {
                    // 咨询目标
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_target_content)
                        ?.setText("")
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_target_content)
                        ?.setTextColor(
                            ResourceUtil.getColor(
                                BaseR.color.color_333333
                            )
                        )
                }
                "userAffection" -> {
                    // 来访者情感关系
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_relationship_content)
                        ?.setText("")
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_relationship_content)
                        ?.setTextColor(
                            ResourceUtil.getColor(
                                BaseR.color.color_333333
                            )
                        )
                }
                "userDisposition" -> {
                    // 来访者性格特点
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_character_content)
                        ?.setText("")
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_character_content)
                        ?.setTextColor(
                            ResourceUtil.getColor(
                                BaseR.color.color_333333
                            )
                        )
                }
                "userFamily" -> {
                    // 来访者家庭状况
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_home_content)
                        ?.setText("")
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_home_content)
                        ?.setTextColor(
                            ResourceUtil.getColor(
                                BaseR.color.color_333333
                            )
                        )
                }
                "userHealth" -> {
                    // 来访者健康状况
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_health_content)
                        ?.setText("")
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_health_content)
                        ?.setTextColor(
                            ResourceUtil.getColor(
                                BaseR.color.color_333333
                            )
                        )
                }
                "userGrowth" -> {
                    // 来访者成长经历
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_grow_content)
                        ?.setText("")
                    requireView().findViewById<AppCompatTextView>(R.id.tv_patient_grow_content)
                        ?.setTextColor(
                            ResourceUtil.getColor(
                                BaseR.color.color_333333
                            )
                        )
                }
                else -> {}
            }
        }
    }
}
