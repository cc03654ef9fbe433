/*
 * The second editing step shares EditServiceViewModel with EditServiceActivity, because the model
 * is scoped to the activity. initView rebuilds the property check boxes and long-service rows each
 * time their LiveData changes. Check changes are written straight into the list items, so submit
 * works from whatever the model's items hold. The createdDialog accessors and
 * onCreatedDialogConfirmed are public, so ServiceCreateClickListener and other code outside the
 * fragment can keep the notice dialog and close the editor.
 */
package com.zendemex.ws.ui.service

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.consult.dialog.AlertDialog2
import com.zendemex.base.BaseFragment
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.ws.bean.DoctorLongServiceItemParser

/**
 * describe 服务编辑第二步: the service's properties and long services, then submit (new when the activity's serviceId is 0);
 * a saved service shows the review notice and closes the editor with RESULT_SAVED.
 */
class EditServiceFragment2 : BaseFragment() {

    private lateinit var viewModel: EditServiceViewModel
    private var createdDialog: AlertDialog2? = null

    fun getViewModel() = viewModel

    fun getCreatedDialog() = createdDialog

    fun setCreatedDialog(dialog: AlertDialog2?) {
        createdDialog = dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so viewModel is already set for anything reached during
        // the base onCreate. Using the activity scope gives the same instance the activity uses.
        viewModel = ViewModelProvider(requireActivity())[EditServiceViewModel::class.java]
        super.onCreate(savedInstanceState)
    }

    override fun initLayout() = R.layout.fragment_edit_service2

    /**
     * Left empty because this step makes no request of its own; its lists come from the shared
     * view model.
     */
    override fun onRequestData(initial: Boolean) {
    }

    override fun initView(v: View) {
        val activity = requireActivity() as EditServiceActivity
        val properties = v.findViewById<LinearLayout>(R.id.ll_properties)
        val longServices = v.findViewById<LinearLayout>(R.id.ll_long_service)
        // Pro services hide the long-service section.
        v.findViewById<View>(R.id.ll_long_section).isVisible = !activity.isPro

        // Rows are rebuilt from scratch on each change. Each box writes status 1 or 0 back into
        // its own item.
        viewModel.serviceOtherList().observe(viewLifecycleOwner, Observer { list ->
            properties.removeAllViews()
            list?.forEach { item ->
                properties.addView(CheckBox(activity).apply {
                    text = item.title
                    isChecked = item.status == 1
                    setOnCheckedChangeListener { _, checked -> item.status = if (checked) 1 else 0 }
                })
            }
        })
        viewModel.longServiceList().observe(viewLifecycleOwner, Observer { list ->
            longServices.removeAllViews()
            list?.forEach { item -> longServices.addView(longServiceRow(item)) }
        })
        v.findViewById<View>(R.id.tv_add_long).setOnClickListener {
            // A blank long service carrying the consultant's consultId seeds the add dialog. The
            // add path passes null to saveLongService, while the edit path passes the row's item.
            val blank = DoctorLongServiceItemParser(0, 0L, 10.0, CurrentData.user().memberBean.consultId, 0L, 0, "", 1, 0L, false)
            DialogHelper.showAddEditLongTimeServiceDialog(activity, blank) { title, type, number, discount ->
                viewModel.saveLongService(null, title, type, number, discount)
            }
        }
        v.findViewById<View>(R.id.btn_submit).setOnClickListener {
            // Submits with the activity's mServiceId; the check states are already in the items.
            viewModel.submit(activity.mServiceId)
        }
        viewModel.saveLoading.observe(viewLifecycleOwner, Observer {
            if (it) showLoadingDialog() else dismissLoadingDialog()
        })
        viewModel.saveSuccess.observe(viewLifecycleOwner, Observer {
            // Only true continues. The listener's onClick is run directly with a null view rather
            // than from a tap.
            if (it) ServiceCreateClickListener(this).onClick(null)
        })
    }

    private fun longServiceRow(item: DoctorLongServiceItemParser): View {
        val activity = requireActivity()
        return LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(CheckBox(activity).apply {
                // For example, title 理疗, number 5 and discount 8.5 give 理疗（5次，8.5折）.
                text = "${item.title}（${item.number}次，${item.discount}折）"
                isChecked = item.isSelect
                // Selection is stored on the item itself, so it survives the row being rebuilt
                // from the same list.
                setOnCheckedChangeListener { _, checked -> item.isSelect = checked }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(TextView(activity).apply {
                text = "编辑"
                setPadding(16, 16, 16, 16)
                setOnClickListener {
                    DialogHelper.showAddEditLongTimeServiceDialog(activity, item) { title, type, number, discount ->
                        viewModel.saveLongService(item, title, type, number, discount)
                    }
                }
            })
            addView(TextView(activity).apply {
                text = "删除"
                setPadding(16, 16, 16, 16)
                // Deletion goes straight to the view model; this code asks for no confirmation.
                setOnClickListener { viewModel.deleteLongService(item) }
            })
        }
    }

    fun onCreatedDialogConfirmed() {
        // The result is set before finish so that the activity's caller receives RESULT_SAVED.
        requireActivity().setResult(EditServiceActivity.RESULT_SAVED)
        requireActivity().finish()
    }
}
