/*
 * Builds and submits an online prescription. The doctor picks clinical diagnoses and an optional
 * consultant from search suggestions, fills in drug rows and presses save. Diagnoses are kept in
 * the parallel lists nameList and codeList and shown as tags through mAdapter. Drug rows are kept
 * in listDugPrescriptionView, matching the views in ll_drug_prescription. Saving validates the
 * rows into drugList, asks the view model whether auto-sign is active, and reaches commitSave
 * either directly or after enabling and confirming auto-sign through BJCASDK. When the host
 * activity already holds a prescription id, onRequestData loads it and setView fills the same
 * lists and fields; the host is always cast to AddOnlinePrescriptionActivity.
 */
package com.zendemex.ws.ui.doctor

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.org.bjca.sdk.core.kit.BJCASDK
import cn.org.bjca.sdk.core.kit.YWXListener
import cn.org.bjca.sdk.core.values.EnvType
import com.dubmic.basic.recycler.OnItemClickListener
import com.dubmic.basic.view.UIToast
import com.dubmic.module.share.Constants
import com.google.gson.Gson
import com.zendemex.base.BaseFragment
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.Button
import com.zendemex.base.view.ImageButton
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagAdapter
import com.zendemex.base.view.flowlayout.TagFlowLayout
import app.card.factory.init
import com.zendemex.doctor.R
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.ws.adapter.KeyListAdapter
import com.zendemex.ws.bean.AutoBean
import com.zendemex.ws.bean.DrugBean
import com.zendemex.ws.bean.PrescriptionDetailBean
import com.zendemex.ws.bean.SearchConsultBean
import com.zendemex.ws.bean.SearchListDiagnosis
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel
import com.zendemex.ws.widget.ContentInputView
import com.zendemex.ws.widget.DrugPrescriptionView
import com.zendemex.ws.widget.InputContentView

/**
 * 新增处方
 */
class AddPrescriptionFragmentTwo : BaseFragment() {

    /**
     * View model for loading, searching, auto-sign checks and saving. It is lateinit, so nothing
     * may touch it before onCreate assigns it.
     */
    private lateinit var mViewModel: DoctorViewModel

    /**
     * Doctor id of the consultant chosen from suggestions or loaded from an existing prescription.
     * It is sent as consultantId only when it is non-empty and not the text "null".
     */
    private var mConsultId: String? = null

    /**
     * Drug rows in the same order as their views in ll_drug_prescription. The save button
     * validates every entry here, so adding or removing a row must update both this list and the
     * container.
     */
    private val listDugPrescriptionView = arrayListOf<DrugPrescriptionView>()

    /**
     * Suggestion adapter for diagnosis search. Its rows are index-aligned with
     * tempSearchDiagnosisList, and its click handler relies on that.
     */
    private val mKeyDiagnosisAdapter by lazy {
        KeyListAdapter(requireActivity())
    }

    /**
     * Suggestion adapter for consultant search. Its row positions map to the current value of
     * getSearchConsultList().
     */
    private val mKeyConsultAdapter by lazy {
        KeyListAdapter(requireActivity())
    }

    /**
     * 诊断名称的列表
     */
    private val nameList = mutableListOf<String>()

    /**
     * 诊断code的列表
     */
    private val codeList = mutableListOf<String>()

    /**
     * 当前搜索的诊断列表
     */
    private val tempSearchDiagnosisList = mutableListOf<SearchListDiagnosis>()

    override fun initLayout(): Int = R.layout.fragment_add_prescription_two

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Scoped to this fragment and assigned before super.onCreate, so it is already set if the
        // base class calls the hooks that use it during that call.
        mViewModel = ViewModelProvider(this)[DoctorViewModel::class.java]
        super.onCreate(savedInstanceState)
    }

    override fun onRequestData(initial: Boolean) {
        val prescriptionId = (requireActivity() as AddOnlinePrescriptionActivity).mPrescriptionId
        // A null, empty or literal "null" id means a new prescription, and nothing is requested.
        // The text "null" is treated as missing throughout this class.
        if (prescriptionId.isNullOrEmpty() || prescriptionId == "null") return
        mViewModel.loadPrescriptionDetail(prescriptionId)
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // The loading flag maps directly to showing (true) or dismissing (false) the dialog.
        mViewModel.loading.observe(this) {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }
        // 处方数据
        mViewModel.getPrescriptionDetail().observe(this) {
            // A loaded detail replaces the diagnosis lists and appends drug rows through setView.
            if (it != null){
                setView(it)
            }
        }
        // On success the returned id is stored on the activity, so a later save from a non-new
        // activity sends it as prescriptionId. The confirmation scheme is then opened in
        // WebActivity, started for a result with PRESCRIPTION_REQUEST_CODE.
        mViewModel.getSavePrescriptionResult().observe(this) { onlineInquiryBean ->
            if (onlineInquiryBean != null) {
                (requireActivity() as AddOnlinePrescriptionActivity).mPrescriptionId = onlineInquiryBean.getPrescriptionId()
                val intent = Intent(requireActivity(), WebActivity::class.java)
                intent.putExtra("url", onlineInquiryBean.getConfirmPreceptScheme())
                intent.putExtra("html_title", true)
                (requireActivity() as AddOnlinePrescriptionActivity).startActivityForResult(intent, AddOnlinePrescriptionActivity.PRESCRIPTION_REQUEST_CODE)
                UIToast.show(requireActivity(), "保存成功")
            }
        }
        // 搜索的推荐
        mViewModel.getSearchConsultList().observe(this) {
            if (it != null) {
                // Only real names are shown, in the order received, so adapter position i still
                // refers to element i of the live data that the click handler reads.
                val dataList = mutableListOf<String>()
                it.forEach { item ->
                    dataList.add(item.getRealName())
                }
                mKeyConsultAdapter.clear()
                mKeyConsultAdapter.addAll(true, dataList)
            } else {
                mKeyConsultAdapter.clear()
            }
        }
        mViewModel.searchDiagnosisData.observe(this) {
            if (it != null) {
                // The raw results are copied so a click at position i can read that element's name
                // and code. A null result only clears the suggestions and leaves the previous copy
                // in place.
                tempSearchDiagnosisList.clear()
                tempSearchDiagnosisList.addAll(it)
                val dataList = mutableListOf<String>()
                it.forEach { item ->
                    dataList.add(item.getName())
                }
                mKeyDiagnosisAdapter.clear()
                mKeyDiagnosisAdapter.addAll(true, dataList)
            } else {
                mKeyDiagnosisAdapter.clear()
            }
        }

        // 自动签名状态：已开通则直接保存，否则先开通自动签名
        mViewModel.getAutoSignResult().observe(this) {
            // true means auto-sign is already active and the prescription is saved at once; false
            // starts enabling auto-sign first.
            if (it) {
                commitSave()
            } else {
                BJCASDK.getInstance()
                    .setServerUrl(if ((requireActivity() as AddOnlinePrescriptionActivity).isDebug) EnvType.INTEGRATE else EnvType.PUBLIC)
                BJCASDK.getInstance().signForSignAuto(requireActivity(),
                    if ((requireActivity() as AddOnlinePrescriptionActivity).isDebug) Constants.AUTO_SIGN_DEBUG else Constants.AUTO_SIGN_RELEASE,
                    null,
                    object : YWXListener {
                        override fun callback(message: String) {
                            // The SDK reply is JSON parsed into AutoBean. Only status "0"
                            // continues, to getSignInfo, which checks the state again before
                            // commitSave runs.
                            val autoBean = Gson().fromJson(message, AutoBean::class.java)
                            if (autoBean.getStatus() == "0") {
                                getSignInfo()
                            } else {
                                UIToast.show(requireActivity(), "自动签名失败，请稍后再试")
                            }

                        }
                    })
            }
        }


    }

    override fun initView(v: View) {

        // For a new prescription, one first row is created with setClick(false) and no delete
        // listener. For an existing prescription, the rows come from setView instead.
        if((requireActivity() as AddOnlinePrescriptionActivity).mPrescriptionId.isNullOrEmpty() || (requireActivity() as AddOnlinePrescriptionActivity).mPrescriptionId == "null"){
            val drugPrescriptionView = DrugPrescriptionView(requireActivity()).setClick(false)
            listDugPrescriptionView.clear()
            listDugPrescriptionView.add(drugPrescriptionView)
            requireView().findViewById<LinearLayout>(R.id.ll_drug_prescription).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.ll_drug_prescription).addView(drugPrescriptionView)
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_diagnosis).init(requireActivity(), mKeyDiagnosisAdapter)
        requireView().findViewById<RecyclerView>(R.id.recycler_consult_recommend).init(requireActivity(), mKeyConsultAdapter)

        // 添加药物
        requireView().findViewById<LinearLayout>(R.id.ll_add_drug_prescription).setOnClickListener {
            // Rows added by the user get setClick(true) and a delete listener that removes the
            // same view from both the list and the container, keeping the two aligned.
            val drugPrescriptionView = DrugPrescriptionView(requireActivity()).setClick(true).setDeleteListener {
                listDugPrescriptionView.remove(it)
                requireView().findViewById<LinearLayout>(R.id.ll_drug_prescription).removeView(it)
            }
            listDugPrescriptionView.add(drugPrescriptionView)
            requireView().findViewById<LinearLayout>(R.id.ll_drug_prescription).addView(drugPrescriptionView)
        }
        // 临床诊断
        requireView().findViewById<AppCompatEditText>(R.id.ed_clinical_diagnosis).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Non-empty text swaps the tag area for the suggestion list and starts a search on
                // every change. Clearing the text swaps them back without touching the diagnoses
                // already chosen.
                if (s.toString().isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.recycler_diagnosis).visibility = View.VISIBLE
                    requireView().findViewById<TagFlowLayout>(R.id.flow_edit_clinical_diagnosis).visibility = View.GONE
                    mKeyDiagnosisAdapter.setKeyword(s.toString())
                    mViewModel.searchDiagnosis(s.toString())
                } else {
                    requireView().findViewById<RecyclerView>(R.id.recycler_diagnosis).visibility = View.GONE
                    requireView().findViewById<TagFlowLayout>(R.id.flow_edit_clinical_diagnosis).visibility = View.VISIBLE
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mKeyDiagnosisAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(viewType: Int, itemView: View?, position: Int) {

                // Clearing the input runs the watcher's empty branch. The name and code are then
                // appended at the same index in both lists. Duplicates are not filtered, so
                // picking the same diagnosis twice adds two tags.
                requireView().findViewById<AppCompatEditText>(R.id.ed_clinical_diagnosis).setText("")
                val searchListDiagnosis: SearchListDiagnosis = tempSearchDiagnosisList.get(position)
                nameList.add(searchListDiagnosis.getName())
                codeList.add(searchListDiagnosis.getCode())
                // The tag layout is refreshed by setting the adapter after each addition; that
                // adapter is built over nameList.
                if (nameList.isNotEmpty()) {
                    requireView().findViewById<TagFlowLayout>(R.id.flow_edit_clinical_diagnosis).adapter = mAdapter
                }


                requireView().findViewById<RecyclerView>(R.id.recycler_diagnosis).visibility = View.GONE
                requireView().findViewById<TagFlowLayout>(R.id.flow_edit_clinical_diagnosis).visibility = View.VISIBLE
            }

        })

        // 推荐咨询师
        requireView().findViewById<AppCompatEditText>(R.id.ed_consult_recommend).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same swap as the diagnosis field, with the tips text taking the place of the tag
                // area.
                if (s.toString().isNotEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.recycler_consult_recommend).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_consult_tips).visibility = View.GONE
                    mKeyConsultAdapter.setKeyword(s.toString())
                    mViewModel.searchConsult(s.toString())
                } else {
                    requireView().findViewById<RecyclerView>(R.id.recycler_consult_recommend).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tv_consult_tips).visibility = View.VISIBLE
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mKeyConsultAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(viewType: Int, itemView: View?, position: Int) {
                // The position is read against the current value of getSearchConsultList(), which
                // is the list that filled the adapter.
                val searchConsultBean: SearchConsultBean = mViewModel.getSearchConsultList().value?.get(position)!!
                // setText runs the watcher's non-empty branch and starts another search, which is
                // why the list is hidden explicitly a few lines below.
                requireView().findViewById<AppCompatEditText>(R.id.ed_consult_recommend).setText("${searchConsultBean.realName}")
                requireView().findViewById<AppCompatEditText>(R.id.ed_consult_recommend).setSelection(searchConsultBean.getRealName().length)
                // Only this id is sent on save. Editing the text afterwards does not clear it.
                mConsultId = searchConsultBean.getDoctorId()
                requireView().findViewById<RecyclerView>(R.id.recycler_consult_recommend).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tv_consult_tips).visibility = View.VISIBLE
            }

        })

        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            // A new prescription goes through the activity's back handling; an existing one closes
            // the activity.
            if ((requireActivity() as AddOnlinePrescriptionActivity).isNew) {
                (requireActivity() as AddOnlinePrescriptionActivity).onBackPressed()
            } else {
                (requireActivity() as AddOnlinePrescriptionActivity).finish()
            }

        }
        // 保存并签名
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            // At least one diagnosis is required before any drug check runs.
            if (nameList.isEmpty()) {
                UIToast.show(requireActivity(), "请填写临床诊断")
                return@setOnClickListener
            }

            // drugList is rebuilt on each press, so a press that stops during validation leaves it
            // partly filled until the next press clears it.
            this.drugList.clear()
            // 检查药物
            for (drugPrescriptionView in this.listDugPrescriptionView) {
                // A row with no data or no drug id stops the whole save.
                if (drugPrescriptionView.drugBeanData == null ||
                    drugPrescriptionView.drugBeanData?.getDrugId().isNullOrEmpty()
                ) {
                    UIToast.show(requireActivity(), "药品请填写完整")
                    return@setOnClickListener
                }
                // In this mode a row is rejected only when frequency, dose and days are all empty.
                // For example, frequency "2" with an empty dose and empty days passes.
                if (drugPrescriptionView.drugBeanData?.getFrequencyFlag() == "日/次") {
                    if (drugPrescriptionView.drugBeanData?.getFrequency()
                            .isNullOrEmpty() && drugPrescriptionView.drugBeanData?.getDoseEachTime()
                            .isNullOrEmpty() && drugPrescriptionView.drugBeanData?.getMedicationDays()
                            .isNullOrEmpty()
                    ) {
                        UIToast.show(requireActivity(), "药品请填写完整")
                        return@setOnClickListener
                    }
                } else {
                    // In the other mode a row is rejected only when morning, noon, night and days
                    // are all empty.
                    if (drugPrescriptionView.drugBeanData?.getMorning()
                            .isNullOrEmpty() && drugPrescriptionView.drugBeanData?.getNoon()
                            .isNullOrEmpty() && drugPrescriptionView.drugBeanData?.getNight()
                            .isNullOrEmpty() && drugPrescriptionView.drugBeanData?.getMedicationDays()
                            .isNullOrEmpty()
                    ) {
                        UIToast.show(requireActivity(), "药品请填写完整")
                        return@setOnClickListener
                    }
                }
                this.drugList.add(drugPrescriptionView.drugBeanData!!)
            }

            // The list is empty only when no rows exist, for example an edited prescription loaded
            // without drugs. In that case the press does nothing.
            if (drugList.size <= 0) return@setOnClickListener

            // 自动签名
            mViewModel.checkAutoSign()
        }
    }

    /**
     * 获取签名状态信息
     */
    private fun getSignInfo() {
        // Confirms the auto-sign state after it is enabled. The reply is parsed as in the enabling
        // callback, and only status "0" leads to commitSave.
        BJCASDK.getInstance().signAutoInfo(requireActivity(),
            if ((requireActivity() as AddOnlinePrescriptionActivity).isDebug) Constants.AUTO_SIGN_DEBUG else Constants.AUTO_SIGN_RELEASE,
            object : YWXListener {
                override fun callback(msg: String?) {
                    val autoBean = Gson().fromJson(msg, AutoBean::class.java)
                    if (autoBean.getStatus() == "0") {
                        // 保存处方
                        commitSave()
                    } else {
                        UIToast.show(requireActivity(), "签名状态查询失败，请稍后再试")
                    }
                }

            })
    }

    /**
     * Drug data validated by the last save press, later serialized as drugListStr in commitSave.
     */
    private val drugList = mutableListOf<DrugBean>()


    /**
     * 提交处方保存
     */
    private fun commitSave() {
        val session = CurrentData.user().memberBean
        // Without a doctor id the save returns silently, so neither the loading observer nor the
        // result observer gets an update.
        if (session.getNewDoctorId().isNullOrEmpty() || session.getNewDoctorId() == "null") return
        val map = mutableMapOf<String, Any>()
        map["doctorId"] = "${session.getNewDoctorId()}"
        map["patientId"] = "${(requireActivity() as AddOnlinePrescriptionActivity).mPatientId}"
        map["orderId"] = "${(requireActivity() as AddOnlinePrescriptionActivity).mOrderId}"
        // Names and codes are joined with "|" in the same order. For example, [A, B] and [a1, b2]
        // become "A|B" and "a1|b2", which setView splits back the same way.
        map["clinicalDiagnosis"] = nameList.joinToString ("|")
        map["clinicalDiagnosisCode"] = codeList.joinToString ("|")
        // prescriptionId and originPrescriptionId are sent only for a non-new prescription, and
        // each only when it is set and not "null".
        if (!(requireActivity() as AddOnlinePrescriptionActivity).isNew){
            if (!(requireActivity() as AddOnlinePrescriptionActivity).mPrescriptionId.isNullOrEmpty() && (requireActivity() as AddOnlinePrescriptionActivity).mPrescriptionId != "null") {
                map["prescriptionId"] = (requireActivity() as AddOnlinePrescriptionActivity).mPrescriptionId!!
            }
            if (!(requireActivity() as AddOnlinePrescriptionActivity).mOriginPrescriptionId.isNullOrEmpty() && (requireActivity() as AddOnlinePrescriptionActivity).mOriginPrescriptionId != "null") {
                map["originPrescriptionId"] = (requireActivity() as AddOnlinePrescriptionActivity).mOriginPrescriptionId!!
            }
        }

        // The optional text fields are added to the map only when they are non-empty and not
        // "null".
        val scenarioName = requireView().findViewById<ContentInputView>(R.id.ed_prescription_name).getContent()
        if (!scenarioName.isNullOrEmpty() && scenarioName != "null") map["scenarioName"] = scenarioName
        val remark = requireView().findViewById<ContentInputView>(R.id.ed_note).getContent()
        if (!remark.isNullOrEmpty() && remark != "null") map["remark"] = remark
        val suggest = requireView().findViewById<InputContentView>(R.id.ed_suggest).getContent()
        if (!suggest.isNullOrEmpty() && suggest != "null") map["suggest"] = suggest
        if (!mConsultId.isNullOrEmpty() && mConsultId != "null") map["consultantId"] = mConsultId!!
        // The drug list travels as a single JSON string value in the map.
        var drugListStr: String? = Gson().toJson(drugList)
        map["drugListStr"] = drugListStr!!
        mViewModel.savePrescription(map)
    }

    /**
     * 自定义FlowAdapter
     */
    private val mAdapter: TagAdapter<String> by lazy {
        // Each tag shows one name. Its delete button removes the entry at that tag's position from
        // both lists, so names and codes stay paired.
        object : TagAdapter<String>(nameList) {
            override fun getView(parent: FlowLayout, position: Int, bean: String): View {
                val view = LayoutInflater.from(requireActivity()).inflate(R.layout.item_shape_text, null, false)
                val text = view.findViewById<AppCompatTextView>(R.id.tv_sort_name)
                val delete = view.findViewById<ImageButton>(R.id.btn_sort_delete)
                delete.visibility = View.VISIBLE
                text.text = bean
                delete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        nameList.removeAt(position)
                        codeList.removeAt(position)
                        requireView().findViewById<TagFlowLayout>(R.id.flow_edit_clinical_diagnosis).removeViewAt(position)
                        notifyDataChanged()
                    }
                })
                return view
            }
        }
    }

    /**
     * Diagnoses are restored only when both names and codes are present. They are split on "|" and
     * replace the current lists, so "A|B" with "a1|b2" gives two tags.
     */
    private fun setView(bean:PrescriptionDetailBean){
        val clinicalDiagnosis = bean.getClinicalDiagnosis()

        if (!clinicalDiagnosis.isNullOrEmpty()) {
            val codes = bean.getClinicalDiagnosisCode()
            if (!codes.isNullOrEmpty()) {
                nameList.clear()
                codeList.clear()
                val names = clinicalDiagnosis.split("|").toMutableList()
                val codeArray = codes.split("|").toMutableList()
                //已有诊断添加到要显示的列表
                nameList.addAll(names)
                codeList.addAll(codeArray)
                if (nameList.isNotEmpty()) {
                    requireView().findViewById<TagFlowLayout>(R.id.flow_edit_clinical_diagnosis).adapter = mAdapter
                }
                requireView().findViewById<TagFlowLayout>(R.id.flow_edit_clinical_diagnosis).visibility = View.VISIBLE
            }
        }

        // Text fields and the consultant are copied over unconditionally, including the consultant
        // id used on save.
        requireView().findViewById<ContentInputView>(R.id.ed_prescription_name).setContent(bean.getScenarioName())

        requireView().findViewById<InputContentView>(R.id.ed_suggest).setContent(bean.getSuggest())
        requireView().findViewById<AppCompatEditText>(R.id.ed_consult_recommend).setText(bean.getConsultant())
        mConsultId = bean.getConsultantId()
        requireView().findViewById<ContentInputView>(R.id.ed_note).setContent(bean.getRemark())

        if (!bean.getDrugList().isNullOrEmpty()) {
            // Each drug becomes a row appended after any existing ones. Index 0 gets
            // setClick(false) and the rest get setClick(true), matching the first row of a new
            // prescription.
            for (index in 0 until bean.getDrugList().size) {
                val drugBean = bean.getDrugList()[index]
                val drugPrescriptionView =
                        DrugPrescriptionView(requireActivity()).setData(drugBean).setClick(index != 0)
                                .setDeleteListener {
                                    listDugPrescriptionView.remove(it)
                                    requireView().findViewById<LinearLayout>(R.id.ll_drug_prescription).removeView(it)
                                }
                listDugPrescriptionView.add(drugPrescriptionView)
                requireView().findViewById<LinearLayout>(R.id.ll_drug_prescription).addView(drugPrescriptionView)
            }
        }
    }
}
