/*
 * Shows one patient case record and lets the user open a consultant's business card from it. The
 * case id arrives in the launching Intent: initView reads it and gets the view model, loadData
 * asks the view model for the case, and the case observer fills the text fields and two tag lists.
 * Tapping a consultant tag stores that consultant's id in mDoctorId and asks the view model for
 * the consultant's home data. That data's observer then creates or refreshes a full-screen card
 * laid over the content root. mViewModel is lateinit, so initView must run before the observers
 * are registered or data is loaded.
 */
package com.zendemex.ws.ui.doctor

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagFlowLayout
import com.zendemex.base.view.flowlayout.TagAdapter
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.ConsultantHomeBean
import app.login.LoginRouter
import app.base.provider.ActivityProvider
import com.zendemex.doctor.widget.ConsultantBusinessCardView
import com.zendemex.ws.bean.ConsultCardBean
import com.zendemex.ws.bean.PatientCaseBean
import com.zendemex.ws.bean.PrescriptionBean
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel
import com.zendemex.ws.widget.ContentInputView

class PatientCaseDetailActivity : IActivity(), ActivityProvider {
    companion object {
        /**
         * The id travels under the key "caseId", which initView reads back with a default of 0.
         */
        fun start(context: Context, caseId: Int) {
            val intent = Intent(context, PatientCaseDetailActivity::class.java)
            intent.putExtra("caseId", caseId)
            context.startActivity(intent)
        }
    }

    /**
     * Resolved lazily on first use, after the layout is set; the business card is added to this
     * content frame rather than to the inflated layout, so it sits above everything on screen.
     */
    private val mRootView: FrameLayout by lazy { findViewById<FrameLayout>(android.R.id.content) }
    private lateinit var mViewModel: DoctorViewModel
    private var mCaseId: Int = 0
    /**
     * Stays null until the first non-null consultant bean arrives.
     */
    private var mBusinessCardView: ConsultantBusinessCardView?=null
    /**
     * Empty until a consultant tag is tapped; afterwards it holds the id of the last tapped
     * consultant and is passed to the card with every bean.
     */
    private var mDoctorId: String = ""

    override fun initLayout(): Int {
        return R.layout.activity_patient_case_detail
    }

    override fun initView() {
        mViewModel = ViewModelProvider(this@PatientCaseDetailActivity).get(DoctorViewModel::class.java)
        // A missing extra yields 0, which loadData then sends as "0".
        mCaseId = getIntentExtra("caseId", 0) as Int
    }

    override fun initViewModelAction() { super.initViewModelAction()
        mViewModel.consultantHomeData().observe(this, Observer { addBusinessCardView(it)})
        mViewModel.patientCaseData().observe(this, Observer {
            if (it != null) {
                setView(it)
            }
        })
    }

    override fun loadData() {
        super.loadData()
        // The id is sent as text, so case 42 is requested as "42".
        mViewModel.loadPatientCase(mCaseId.toString())
    }

    private fun addBusinessCardView(bean: ConsultantHomeBean?){
        // The card is created only once, on the first non-null bean. Later emissions pass the new
        // bean and mDoctorId to the existing card and make it visible again.
        if (mBusinessCardView == null) {
            if (bean != null) {
                mBusinessCardView = ConsultantBusinessCardView(this)
                mBusinessCardView!!.setData(bean,mDoctorId)
                // MATCH_PARENT in both directions makes the card cover the whole content frame.
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                mRootView.addView(mBusinessCardView, params)
            }
        }else{
            if (bean != null) {
                mBusinessCardView?.setData(bean,mDoctorId)
            }
            mBusinessCardView?.visibility = View.VISIBLE
        }
    }

    private fun setView(bean: PatientCaseBean){
        // Skipped when the remark is null, empty or the literal text "null", leaving whatever
        // tv_note already shows.
        if(!bean.remark.isNullOrEmpty()&&bean.remark != "null")
         findViewById<AppCompatTextView>(R.id.tv_note).text = bean.remark
        findViewById<ContentInputView>(R.id.input_time).setContent(bean.createTime)
        findViewById<ContentInputView>(R.id.input_department).setContent(bean.deptName)
        // Pipe-separated diagnoses are shown comma-separated, e.g. "A|B" becomes "A,B"; a null
        // result passes null through.
        findViewById<ContentInputView>(R.id.input_clinical_diagnosis).setContent(bean.diagnosisResult?.replace("|",","))
        // For a null or empty list, no adapter or listener is set, so the flow keeps its earlier
        // contents.
        if (!bean.scenarioNameList.isNullOrEmpty()) {
            findViewById<TagFlowLayout>(R.id.flow_prescription).adapter = object : TagAdapter<PrescriptionBean>(bean.scenarioNameList) {
                override fun getView(parent: FlowLayout, position: Int, bean: PrescriptionBean): View {
                    val view = LayoutInflater.from(this@PatientCaseDetailActivity).inflate(R.layout.item_tag_text_scenario, null, false).apply {
                        findViewById<AppCompatTextView>(com.zendemex.doctor.health_ui.R.id.tv_text).run {
                            text = bean.scenarioName
                        }
                    }
                    return view
                }
            }
            findViewById<TagFlowLayout>(R.id.flow_prescription).setOnTagClickDeleteListener(object : TagFlowLayout.OnTagClickDeleteListener{
                override fun onTagClickDelete(position: Int) {
                    // Here bean is the outer case bean, not the adapter's item parameter; position
                    // indexes its scenarioNameList and that item's scheme is opened through
                    // LoginRouter.
                    LoginRouter.openUrl(this@PatientCaseDetailActivity,bean.scenarioNameList[position].scheme)
                }
            })
        }
        if (!bean.consultantList.isNullOrEmpty()){
            findViewById<TagFlowLayout>(R.id.flow_consult).adapter = object :TagAdapter<ConsultCardBean>(bean.consultantList){
                override fun getView(parent: FlowLayout, position: Int, bean: ConsultCardBean): View {
                    return LayoutInflater.from(this@PatientCaseDetailActivity).inflate(R.layout.item_tag_text_scenario,null,false).apply {
                        findViewById<AppCompatTextView>(com.zendemex.doctor.health_ui.R.id.tv_text).run {
                            text = bean.name
                        }
                    }
                }
            }
            findViewById<TagFlowLayout>(R.id.flow_consult).setOnTagClickDeleteListener(object :TagFlowLayout.OnTagClickDeleteListener{
                override fun onTagClickDelete(position: Int) {
                    // The id is stored before loading so that, when the consultant's home data
                    // arrives, addBusinessCardView hands this same id to the card.
                    mDoctorId = bean.consultantList[position].id
                    mViewModel.loadConsultantHome(mDoctorId)
                }
            })
        }
    }
}
