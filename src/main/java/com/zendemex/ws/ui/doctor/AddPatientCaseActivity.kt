/*
 * Shows one patient case, lets the doctor build its diagnosis from keyword search results, and
 * saves the case through DoctorViewModel. initView reads the case id, wires the search box, the
 * result list and the save button, and loadData uses that id to request the case. The observers in
 * initViewModelAction pass the loaded case to setView, which picks one of three layouts. They also
 * fill the search results and close the page after a successful save. resultDiagnosisList is
 * shared by the item click handler, the tag adapter, its delete listener and the save handler, so
 * all of them see the same selected diagnoses in the same order.
 */
package com.zendemex.ws.ui.doctor

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.init
import app.login.LoginRouter
import com.dubmic.basic.view.UIToast
import com.zendemex.base.view.Button
import com.zendemex.base.view.ImageButton
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagAdapter
import com.zendemex.base.view.flowlayout.TagFlowLayout
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.ConsultantHomeBean
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.widget.ConsultantBusinessCardView
import com.zendemex.ws.adapter.KeyListAdapter
import com.zendemex.ws.bean.ConsultCardBean
import com.zendemex.ws.bean.PatientCaseBean
import com.zendemex.ws.bean.PrescriptionBean
import com.zendemex.ws.bean.SearchListDiagnosis
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel
import com.zendemex.ws.widget.ContentInputView
import com.zendemex.ws.widget.InputContentView
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

/**
 * 添加病历
 */
class AddPatientCaseActivity : IActivity() {

    /**
     * Resolved on first use; addBusinessCardView overlays the consultant card on this content
     * frame.
     */
    private val rootView: FrameLayout by lazy {
        findViewById(android.R.id.content)
    }

    /**
     * Assigned in initView; initViewModelAction and loadData read it, so they depend on initView
     * having run first.
     */
    private lateinit var viewModel: DoctorViewModel
    /**
     * Filled only on the read-only paths of setView, with the stored pipe-joined strings that the
     * save handler sends back unchanged.
     */
    private var diagnosisResult: String? = null
    private var diagnosisResultCode: String? = null
    private var caseId: String? = null
    /**
     * orderId, canEdit and canSave keep their defaults of 0 and false until setView copies them
     * from the loaded case. A save before that sends orderId "0" and takes the non-edit path.
     */
    private var orderId: Long = 0
    private var canEdit = false
    private var canSave = false

    /**
     * 顾问id
     */
    private var doctorId: String = ""

    /**
     * 选中的诊断列表
     */
    private var resultDiagnosisList: MutableList<SearchListDiagnosis> = ArrayList()

    /**
     * 搜索出来的诊断列表
     */
    private var tempSearchDiagnosisList: MutableList<SearchListDiagnosis> = ArrayList()

    /**
     * 关键字诊断适配器
     */
    private val keyDiagnosisAdapter by lazy { KeyListAdapter(this@AddPatientCaseActivity) }

    /**
     * 已选诊断标签适配器
     */
    private val diagnosisTagAdapter by lazy(DiagnosisTagAdapterProvider(this))

    /**
     * Stays null until addBusinessCardView first receives non-null consultant data; after that the
     * same card is reused.
     */
    private var businessCardView: ConsultantBusinessCardView? = null

    companion object {

        /**
         * The extra key must match the one initView reads back.
         */
        fun start(context: Context, caseId: String) {
            context.startActivity(
                Intent(context, AddPatientCaseActivity::class.java)
                    .apply {
                        putExtra("caseId", caseId)
                    }
            )
        }
    }

    /**
     * 初始化View
     */
    override fun initView() {
        viewModel = ViewModelProvider(this)[DoctorViewModel::class.java]

        // Null when the activity was started without the extra; loadData then skips loading.
        caseId = intent.getStringExtra("caseId")
        // The same label goes on both diagnosis widgets, because setView shows either the editable
        // tag area or the read-only input, never both.
        findViewById<AppCompatTextView>(R.id.tv_clinical_diagnosis).text = "诊    断： "
        findViewById<ContentInputView>(R.id.input_clinical_diagnosis).setTitle("诊    断： ")
        //recyclerView，展示输入诊断关键词的结果列表
        findViewById<RecyclerView>(R.id.recycler_diagnosis).init(
            this,
            keyDiagnosisAdapter,
        )

        //输入框监听，输入诊断或展示诊断
        findViewById<AppCompatEditText>(R.id.ed_clinical_diagnosis).addTextChangedListener(
            object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
                //输入框文字有变化
                override fun afterTextChanged(s: Editable?) {
                    //如果输入框输入了内容，展示诊断列表，隐藏已选诊断
                    if (s.toString().isNotEmpty()) {
                        // Any non-empty text swaps the tag area for the result list and starts a
                        // new search. Results arrive later through searchDiagnosisData. Empty
                        // text, including the reset done after picking an item, brings the tags
                        // back.
                        findViewById<RecyclerView>(R.id.recycler_diagnosis).visibility = View.VISIBLE
                        findViewById<TagFlowLayout>(R.id.flow_edit_clinical_diagnosis).visibility = View.GONE
                        keyDiagnosisAdapter.setKeyword(s.toString())
                        viewModel.searchDiagnosis(s.toString())
                    } else {//隐藏诊断列表，展示已选诊断列表
                        findViewById<RecyclerView>(R.id.recycler_diagnosis).visibility = View.GONE
                        findViewById<TagFlowLayout>(R.id.flow_edit_clinical_diagnosis).visibility = View.VISIBLE
                    }
                }
            }
        )
        //诊断列表点击事件，将点击的内容添加到已选诊断中，
        keyDiagnosisAdapter.setOnItemClickListener { viewType, view, position ->
            //清空输入框
            findViewById<AppCompatEditText>(R.id.ed_clinical_diagnosis).setText("")
            //添加点击的文字
            resultDiagnosisList.add(tempSearchDiagnosisList[position])
            //展示标签，新标签产生
            if (resultDiagnosisList.isNotEmpty()) {
                // The clicked position comes from the keyword list, whose names the search
                // observer adds in the same order as tempSearchDiagnosisList. So the item at
                // position n is that list's entry n. No duplicate check is made, so picking the
                // same diagnosis twice adds two tags. The adapter always wraps this same
                // resultDiagnosisList, so setting it again shows the new entry.
                findViewById<TagFlowLayout>(R.id.flow_edit_clinical_diagnosis).adapter =
                    diagnosisTagAdapter
            }
            //隐藏诊断列表，展示已选诊断列表
            findViewById<RecyclerView>(R.id.recycler_diagnosis).visibility = View.GONE
            // Set here as well as in afterTextChanged, so the tags are shown once a pick is made.
            findViewById<TagFlowLayout>(R.id.flow_edit_clinical_diagnosis).visibility = View.VISIBLE
        }
        //保存按钮
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            // A fresh map is built on every click. caseId and orderId are always sent, as text;
            // toString turns a null caseId into "null".
            val map = HashMap<String, Any>()
            map["caseId"] = caseId.toString()
            map["orderId"] = orderId.toString()
            // In edit mode the selected tags are joined in order. For example, A(c1) and B(c2)
            // give diagnosisResult "A|B" and diagnosisResultCode "c1|c2". With no tags a toast is
            // shown and nothing is sent.
            if (canEdit) {
                val diagnosisResultList: ArrayList<String> = arrayListOf()
                val diagnosisResultCodeList: ArrayList<String> = arrayListOf()
                if (resultDiagnosisList.isNotEmpty()) {
                    resultDiagnosisList.forEach {
                        diagnosisResultList.add(it.name)
                        diagnosisResultCodeList.add(it.code)
                    }
                } else {
                    UIToast.show(this@AddPatientCaseActivity, "请填写临床诊断")
                    return@setOnClickListener
                }
                map["diagnosisResult"] = diagnosisResultList.joinToString (prefix = "", postfix = "", separator = "|")
                map["diagnosisResultCode"] = diagnosisResultCodeList.joinToString (prefix = "", postfix = "", separator = "|")
            } else {
                // In read-only mode the stored strings are sent back as they were loaded. A null
                // or empty value, or the literal text "null", leaves its key out.
                if (!diagnosisResult.isNullOrEmpty() && diagnosisResult != "null") {
                    map["diagnosisResult"] = diagnosisResult.toString()
                }
                if (!diagnosisResultCode.isNullOrEmpty() && diagnosisResultCode != "null") {
                    map["diagnosisResultCode"] = diagnosisResultCode.toString()
                }
            }
            val remarks = findViewById<InputContentView>(R.id.input_note).getContent()
            // The remark is sent only when it has real content, using the same "null" text check
            // as the diagnosis fields.
            if (!remarks.isNullOrEmpty() && remarks != "null") {
                map["remark"] = remarks
            }
            // The outcome comes back through the saveCaseResult observer.
            viewModel.savePatientCase(map)
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        //添加顾问卡片
        viewModel.consultantHomeData().observe(this) {
            // The card is driven by loadConsultantHome, which is called when a consultant tag is
            // clicked; null results are handled inside addBusinessCardView.
            addBusinessCardView(it)
        }
        //输入框独处的诊断列表
        viewModel.searchDiagnosisData.observe(this) {
            // The names go to the adapter in the same order as tempSearchDiagnosisList, which
            // keeps click positions valid. A null result only clears the adapter and leaves the
            // previous search entries in tempSearchDiagnosisList.
            if (it != null) {
                tempSearchDiagnosisList.clear()
                tempSearchDiagnosisList.addAll(it)
                val names : ArrayList<String> = arrayListOf()
                it.forEach { item ->
                    names.add(item.name)
                }
                keyDiagnosisAdapter.clear()
                keyDiagnosisAdapter.addAll(true, names)
            } else {
                keyDiagnosisAdapter.clear()
            }
        }
        viewModel.patientCaseData().observe(this) {
            // A null case is ignored, so the page keeps whatever it showed before.
            if (it != null) {
                setView(it)
            }
        }
        viewModel.saveCaseResult.observe(this) {
            // Only a true result posts EventBusBean(10030) and closes the page; false leaves the
            // page open.
            if (it) {
                //发送事件
                EventBus.getDefault().post(EventBusBean(10030))
                finish()
            }
        }
    }

    /**
     * 拉数据
     */
    override fun loadData() {
        super.loadData()
        // Loads only for a real id, skipping null, empty and the literal "null". The case arrives
        // through patientCaseData.
        if (!caseId.isNullOrEmpty() && caseId != "null") {
            viewModel.loadPatientCase(caseId!!)
        }
    }

    /**
     * 页面布局
     */
    override fun initLayout(): Int {
        return R.layout.activity_add_patient_case
    }

    /**
     * 设置视图展示
     */
    private fun setView(patientCaseBeans: PatientCaseBean) {
        findViewById<AppCompatTextView>(R.id.tv_patient_name).text = patientCaseBeans.patientName
        findViewById<AppCompatTextView>(R.id.tv_patient_age).text =
            "${patientCaseBeans.patientAge}岁"
        findViewById<AppCompatTextView>(R.id.tv_patient_sex).text = patientCaseBeans.patientSex
        findViewById<AppCompatTextView>(R.id.tv_department_title).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_department).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_department).text = patientCaseBeans.deptName
        findViewById<AppCompatTextView>(R.id.tv_date_title).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_date).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_date).text = patientCaseBeans.createTime
        findViewById<InputContentView>(R.id.input_note).setContent(patientCaseBeans.remark)
        // These flags, and orderId, decide how the save handler builds its map later.
        canEdit = patientCaseBeans.canEdit
        canSave = patientCaseBeans.canSave
        orderId = patientCaseBeans.orderId
        //能保存的前提下能不能编辑，控制展示编辑临床框还是展示框
        if (canSave) {
            if (canEdit) {
                findViewById<ConstraintLayout>(R.id.clinical_diagnosis_edit).visibility =
                    View.VISIBLE
                findViewById<ContentInputView>(R.id.input_clinical_diagnosis).visibility = View.GONE
                // The stored diagnosis ("A|B", codes "c1|c2") becomes the selected tags.
                val codes = patientCaseBeans.diagnosisResultCode?.split("|")
                resultDiagnosisList.clear()
                patientCaseBeans.diagnosisResult?.takeIf { it.isNotEmpty() && it != "null" }?.split("|")?.forEachIndexed { index, name ->
                    resultDiagnosisList.add(SearchListDiagnosis().apply { this.name = name; code = codes?.getOrNull(index) ?: "" })
                }
                // With no stored diagnosis no adapter is set; the first picked item sets it.
                if (resultDiagnosisList.isNotEmpty()) {
                    findViewById<TagFlowLayout>(R.id.flow_edit_clinical_diagnosis).adapter = diagnosisTagAdapter
                }
            } else {
                diagnosisResult = patientCaseBeans.diagnosisResult
                diagnosisResultCode = patientCaseBeans.diagnosisResultCode
                findViewById<ContentInputView>(R.id.input_clinical_diagnosis).visibility =
                    View.VISIBLE
                findViewById<ConstraintLayout>(R.id.clinical_diagnosis_edit).visibility = View.GONE
                // The commas are for display only; diagnosisResult keeps the pipes for saving.
                findViewById<ContentInputView>(R.id.input_clinical_diagnosis).setContent(patientCaseBeans.diagnosisResult?.replace("|", ","))
            }
            findViewById<LinearLayout>(R.id.ll_save).visibility = View.VISIBLE
        } else {//展示诊断结果
            diagnosisResult = patientCaseBeans.diagnosisResult
            diagnosisResultCode = patientCaseBeans.diagnosisResultCode
            findViewById<ContentInputView>(R.id.input_clinical_diagnosis).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.clinical_diagnosis_edit).visibility = View.GONE
            findViewById<ContentInputView>(R.id.input_clinical_diagnosis).setContent(patientCaseBeans.diagnosisResult?.replace("|", ","))
            findViewById<LinearLayout>(R.id.ll_save).visibility = View.GONE
        }
        //处方单
        if (!patientCaseBeans.scenarioNameList.isNullOrEmpty()) {
            // Prescription tags show the scenario name; clicking one opens that entry's scheme
            // through LoginRouter.openUrl.
            findViewById<TagFlowLayout>(R.id.flow_prescription).adapter =
                object : TagAdapter<PrescriptionBean>(patientCaseBeans.scenarioNameList) {
                    override fun getView(
                        parent: FlowLayout,
                        position: Int,
                        bean: PrescriptionBean,
                    ): View {
                        return LayoutInflater.from(this@AddPatientCaseActivity)
                            .inflate(R.layout.item_tag_text_scenario, null, false)
                            .apply {
                                findViewById<AppCompatTextView>(R.id.tv_text).text =
                                    bean.scenarioName
                            }
                    }
                }
            findViewById<TagFlowLayout>(R.id.flow_prescription).setOnTagClickDeleteListener(object :
                TagFlowLayout.OnTagClickDeleteListener {
                override fun onTagClickDelete(position: Int) {
                    LoginRouter.openUrl(
                        this@AddPatientCaseActivity,
                        patientCaseBeans.scenarioNameList!![position].scheme
                    )
                }
            })
        }
        //顾问
        if (!patientCaseBeans.consultantList.isNullOrEmpty()) {
            // Consultant tags show the consultant name and use the same tag layout as the
            // prescriptions.
            findViewById<TagFlowLayout>(R.id.flow_consult).adapter =
                object : TagAdapter<ConsultCardBean>(patientCaseBeans.consultantList) {
                    override fun getView(
                        parent: FlowLayout,
                        position: Int,
                        bean: ConsultCardBean,
                    ): View {
                        return LayoutInflater.from(this@AddPatientCaseActivity)
                            .inflate(R.layout.item_tag_text_scenario, null, false)
                            .apply {
                                findViewById<AppCompatTextView>(R.id.tv_text).text =
                                    bean.name
                            }
                    }
                }
            findViewById<TagFlowLayout>(R.id.flow_consult).setOnTagClickDeleteListener(object :
                TagFlowLayout.OnTagClickDeleteListener {
                override fun onTagClickDelete(position: Int) {
                    // doctorId is stored before loading, so addBusinessCardView passes the same id
                    // to the card when the data arrives.
                    doctorId = patientCaseBeans.consultantList!![position].id
                    viewModel.loadConsultantHome(doctorId)
                }
            })
        }
    }

    /**
     * 诊断TagAdapter创建
     *
     */
    private class DiagnosisTagAdapterProvider(private val activity: AddPatientCaseActivity) :
        () -> DiagnosisTagAdapterProvider.DiagnosisTagAdapter {
        /**
         * Called once by the lazy delegate. The adapter wraps the activity's list itself, so later
         * adds and removals act on the data it draws from.
         */
        override fun invoke(): DiagnosisTagAdapter {
            return DiagnosisTagAdapter(this, activity.resultDiagnosisList)
        }

        class DiagnosisTagAdapter(
            private val provider: DiagnosisTagAdapterProvider, data: List<SearchListDiagnosis>,
        ) : TagAdapter<SearchListDiagnosis>(data) {

            @RequiresApi(Build.VERSION_CODES.N)
            override fun getView(
                parent: FlowLayout, position: Int, bean: SearchListDiagnosis,
            ): View {
                // Each call inflates a new tag view with its delete button shown. The button's
                // listener keeps the position it had when the view was built.
                val view = LayoutInflater.from(provider.activity)
                    .inflate(R.layout.item_shape_text, null, false)
                val textView = view.findViewById<AppCompatTextView>(R.id.tv_text)
                val buttonView = view.findViewById<ImageButton>(R.id.btn_sort_delete)

                textView.text = bean.name
                buttonView.visibility = View.VISIBLE
                //点击标签的删除事件
                buttonView.setOnClickListener(DeleteTagClickListener(this, position))
                return view
            }

            /**
             * 删除诊断标签点击监听
             *
             */
            class DeleteTagClickListener(
                private val adapter: DiagnosisTagAdapter,
                private val position: Int,
            )
                : View.OnClickListener {
                //移除已选诊断及对应标签，再刷新标签
                override fun onClick(v: View?) {
                    // The selected entry and the tag view at the same index are removed together,
                    // so list and layout keep matching indexes. Then the adapter is told its data
                    // changed.
                    adapter.provider.activity.resultDiagnosisList.removeAt(position)
                    adapter.provider.activity.findViewById<TagFlowLayout>(R.id.flow_edit_clinical_diagnosis).removeViewAt(position)
                    adapter.notifyDataChanged()
                }
            }
        }
    }



    private fun addBusinessCardView(consultantHomeBean: ConsultantHomeBean?) {
        // The card is created and added only once, and only when data has arrived; a null result
        // before that does nothing. Later calls bind the new data, when there is any, to the
        // existing card and make it visible again.
        if (businessCardView == null) {
            if (consultantHomeBean != null) {
                businessCardView = ConsultantBusinessCardView(this).apply {
                    setData(consultantHomeBean, doctorId)
                }
                // The card is added at full size over the whole content frame, so it covers the
                // page until it is hidden again.
                rootView.addView(
                    businessCardView,
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
            return
        }
        if (consultantHomeBean != null) {
            businessCardView?.setData(consultantHomeBean, doctorId)
        }
        businessCardView?.visibility = View.VISIBLE
    }

}
