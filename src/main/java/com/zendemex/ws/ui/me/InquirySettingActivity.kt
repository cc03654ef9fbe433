/*
 * Lets a doctor edit consultation fees on four tabs: image-text, voice and video, each holding up
 * to three InquirySettingView rows, and hospital registration, held in one RegisterSettingView.
 * The field type holds the selected tab index, and every handler reads it. On a tab click,
 * loadData asks DoctorViewModel for that tab's fees if the tab has no rows yet; otherwise
 * rebuildViews redraws the rows kept in memory. Server answers come back through the
 * inquirySettingList observer into setDataView, which builds the rows and records the origin
 * beans. onBackPressed compares current and origin beans as JSON to decide whether to ask about
 * saving. saveData sends every tab's beans in one request, and deletes of rows already on the
 * server finish in the deleteSuccess observer through pendingView.
 */
package com.zendemex.ws.ui.me

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.dubmic.basic.view.UIToast
import com.google.gson.Gson
import com.zendemex.base.dao.CurrentData
import app.consult.prefs.LogUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.ClassIndicatorAdapter
import com.zendemex.doctor.base.IActivity
import app.consult.dialog.CheckVersionDialog
import app.util.AppContext
import app.util.ResourceUtil
import app.card.factory.DensityUtil2
import com.zendemex.ws.bean.InquirySettingBean
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel
import com.zendemex.ws.widget.InquirySettingView
import com.zendemex.ws.widget.RegisterSettingView
import kotlinx.android.synthetic.main.activity_inquiry_setting.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * 设置问诊规格
 */
class InquirySettingActivity : IActivity() {

    companion object {

        const val maxItemCount = 3

        /**
         * 跳转
         */
        fun start(context: Context) {
            // No extras are passed, so the screen always opens with type 0, the image-text tab.
            val intent = Intent(context, InquirySettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var viewModel: DoctorViewModel
    /**
     * Lazy, so the color lookups run only on first use in initView, once the activity can serve as
     * a context.
     */
    private val indicatorAdapter by lazy {
        ClassIndicatorAdapter(
            ContextCompat.getColor(this, R.color.color_333333),
            ContextCompat.getColor(this, R.color.color_999999),
            16f,
            16f
        )
    }

    /**
     * A title's index is also the type value and the feeType sent to the server; index 3 is the
     * registration tab.
     */
    private val tabs = listOf("图文问诊", "语音问诊", "视频问诊","医院问诊挂号")
    /**
     * The selected tab index, 0 to 3. It decides which list the add, load, rebuild, delete and
     * setDataView paths work on.
     */
    private var type = 0

    // 待删除的 InquirySettingView（用于删除成功后精准移除）
    private var pendingView: InquirySettingView? = null

    //三个记录保存的List
    private val imageTextViews = ArrayList<InquirySettingView>()
    /**
     * Each tab keeps its own row views while another tab is shown, so their beans keep unsaved
     * edits across tab switches.
     */
    private val voiceViews = ArrayList<InquirySettingView>()
    private val videoViews = ArrayList<InquirySettingView>()

    /**
     * Holds at most one view, because setDataView and rebuildViews clear it before adding.
     */
    private val registerViews = ArrayList<RegisterSettingView>()

    //记录原始数据用于判断数据是否发生变化，从而退出时候需不需要提示保存，
    private val imageTextOrigin = ArrayList<InquirySettingBean>()
    private val voiceOrigin = ArrayList<InquirySettingBean>()
    private val videoOrigin = ArrayList<InquirySettingBean>()
    /**
     * One entry per registration view, holding the bean list that view was given.
     */
    private val registerOrigin = ArrayList<List<InquirySettingBean>>()

    override fun initLayout(): Int {
        return R.layout.activity_inquiry_setting
    }

    /**
     * Each dialog is created once and reused; its listeners are set again on every show.
     */
    private var deleteDialog: CheckVersionDialog? = null
    private var commitDialog: CheckVersionDialog? = null

    @RequiresApi(26)
    override fun initView() {
        viewModel = ViewModelProvider(this).get(DoctorViewModel::class.java)
        val commonNavigator = CommonNavigator(this)
        indicatorAdapter.setShowIndicator(true)
        indicatorAdapter.itemPadding = DensityUtil2.dp2px(this, 16f)
        indicatorAdapter.normalTextSize = 12f
        indicatorAdapter.setLineColor(ResourceUtil.getColor(R.color.color_654EA3))
        commonNavigator.isAdjustMode = false
        magic_indicator.navigator = commonNavigator
        commonNavigator.lineTopMargin = 4f
        commonNavigator.adapter = indicatorAdapter
        indicatorAdapter.notifyDataSetChanged()

        indicatorAdapter.setTitles(tabs)
        indicatorAdapter.refresh()

        // Each branch sets the price hint first. It then asks the server only when that tab holds
        // no rows; otherwise it redraws the held rows. Example: edit an image-text price, switch
        // to voice (empty, so loadData), then switch back to image-text. That list is not empty,
        // so rebuildViews keeps the edit.
        indicatorAdapter.setOnItemClickListener {
            type = it
            magic_indicator.onPageSelected(type)
            when (type) {
                0 -> {
                    tv_price_hint?.text = ResourceUtil.getString(R.string.str_inquiry_price_hint)
                    if (imageTextViews.isEmpty())
                        loadData()
                    else
                        rebuildViews()
                }

                1 -> {
                    tv_price_hint?.text = ResourceUtil.getString(R.string.str_inquiry_price_hint)
                    if (voiceViews.isEmpty())
                        loadData()
                    else
                        rebuildViews()
                }

                2 -> {
                    tv_price_hint?.text = ResourceUtil.getString(R.string.str_inquiry_price_hint)
                    if (videoViews.isEmpty())
                        loadData()
                    else
                        rebuildViews()
                }

                3 -> {
                    tv_price_hint?.text = ResourceUtil.getString(R.string.str_register_price_hint)
                    if (registerViews.isEmpty())
                        loadData()
                    else
                        rebuildViews()
                }

            }
        }

        // Sends the toolbar back through onBackPressed, so the unsaved-changes check runs there
        // too.
        top.backButton.setOnClickListener {
            onBackPressed()
        }

        btn_add.setOnClickListener {
            // Counts the container's children, which are only the current tab's rows, so the limit
            // of three applies per tab.
            if (ll_inquiry_setting.childCount >= 3) {
                UIToast.show(this, "问诊规格最多为3条")
                return@setOnClickListener
            }
            // New rows get a fresh default bean. Their delete listener passes 0 as feeId, so
            // deleting them always takes the local-removal path in showDeleteDialog and never
            // calls deleteFee.
            val fv =
                InquirySettingView(this).setInquirySettingBean(createInitBean())
                    .setClick(type = type, clickable = true)
                    .setDeleteListener { v ->
                        showDeleteDialog(v, 0)
                    }
            ll_inquiry_setting.addView(fv)
            // There is no branch for type 3, so a row added there is shown but goes into no list.
            when (type) {
                0 -> {
                    imageTextViews.add(fv)
                }

                1 -> {
                    voiceViews.add(fv)
                }

                2 -> {
                    videoViews.add(fv)
                }
            }
            updateAddButton()
        }

        btn_save.setOnClickListener {
            saveData()
        }

    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // Server rows for the requested fee type replace the shown rows and become the new origin
        // for that tab. An answer for a tab left before it came (rows of another fee type, or an
        // empty answer once this tab has rows) is dropped; that tab loads again when shown.
        viewModel.inquirySettingList.observe(this) {
            val shown = when (type) { 0 -> imageTextViews; 1 -> voiceViews; 2 -> videoViews; else -> registerViews }
            // An empty answer for a tab that has no rows still passes, so setDataView puts one
            // default row on that tab.
            if (it == null || it.any { bean -> bean.type != type } || (it.isEmpty() && shown.isNotEmpty())) return@observe
            setDataView(it)
        }
        viewModel.finishEvent.observe(this) {
            // The screen closes only when the view model posts true.
            if (it) this@InquirySettingActivity.finish()
        }

        // The origin lists are left as loaded, so after a server delete the removed row still
        // counts as a change when leaving the screen.
        viewModel.deleteSuccess.observe(this) {
            if (it) {
                // The pending view is removed from whichever list holds it.
                imageTextViews.remove(pendingView)
                voiceViews.remove(pendingView)
                videoViews.remove(pendingView)
                ll_inquiry_setting.removeView(pendingView)
                updateAddButton()
            }
        }
    }

    override fun onBackPressed() {

        // Each row is expected to hold a bean. Tabs never visited give empty lists on both sides
        // and compare equal.
        val image = imageTextViews.map { it -> it.inquirySettingBean!! }
        val voice = voiceViews.map { it -> it.inquirySettingBean!! }
        val video = videoViews.map { it -> it.inquirySettingBean!! }
        val register = registerViews.map { it -> it.inquirySettingList }

        // The comparison is by serialized JSON, so row order and every field count. The same rows
        // in a different order show the save prompt.
        if (Gson().toJson(imageTextOrigin) == Gson().toJson(image)
            && Gson().toJson(voiceOrigin) == Gson().toJson(voice)
            && Gson().toJson(videoOrigin) == Gson().toJson(video)
            && Gson().toJson(registerOrigin) == Gson().toJson(register)
        ) {
            super.onBackPressed()
        } else {
            showBackDialog()
        }


    }

    /**
     * Requests the fee rows of the current tab only; the answer arrives through the
     * inquirySettingList observer.
     */
    override fun loadData() {
        super.loadData()
        //获取当前类型的问诊费用设置
        val data = CurrentData.user()
        val newDoctorId = data.memberBean.newDoctorId
        // If the id is null, empty or the text "null", nothing is sent. The tab stays empty and
        // loads again the next time it is selected.
        if (!newDoctorId.isNullOrEmpty() && newDoctorId != "null") {
            val map = HashMap<String, Any>()
            map["doctorId"] = newDoctorId
            // The tab index goes out as text; for example, the video tab sends "2".
            map["feeType"] = type.toString()
            viewModel.updateFeeType(map)
        }
    }

    //保存数据
    private fun saveData() {
        // Tabs never opened add nothing, because their view lists are empty.
        val image = imageTextViews.map { it.inquirySettingBean!! }
        val voice = voiceViews.map { it.inquirySettingBean!! }
        val video = videoViews.map { it.inquirySettingBean!! }
        val registrationList = registerViews.map { it.inquirySettingList }
        //获取医院挂号数据
        val registration = registrationList.firstOrNull() ?: emptyList()
        // Only enabled registration beans (status 1) are checked, and the first failing one stops
        // the save. A number of 0 gets the revisit message, 1 the first-visit message, and any
        // other number passes. Example: status 1, price 10000, number 1 shows the first-visit
        // limit message and returns, and nothing is sent. A price of exactly 10000 is rejected as
        // well as higher ones.
        for (bean in registration) {
            if (bean.status == 1 && bean.price <= 0) {
                if (bean.number == 0) {
                    UIToast.show(AppContext.getContext(), "请设置复诊价格")
                    return
                } else if (bean.number == 1) {
                    UIToast.show(AppContext.getContext(), "请设置首诊价格")
                    return
                }
            } else if (bean.status == 1 && bean.price >= 10000) {
                if (bean.number == 0) {
                    UIToast.show(AppContext.getContext(), "复诊价格不能大于10000")
                    return
                } else if (bean.number == 1) {
                    UIToast.show(AppContext.getContext(), "首诊价格不能大于10000")
                    return
                }
            }
        }

        // Beans from all four tabs go into one JSON array, and each bean keeps its own type field.
        val resultList = image + voice + video + registration
        LogUtil.e("zdlog--", "saveData resultList  $resultList  ")
        // With no beans, or no usable doctor id, the method returns without a request or a
        // message.
        if (resultList.isNotEmpty()) {
            val data = CurrentData.user()
            val newDoctorId = data.memberBean.newDoctorId
            if (!newDoctorId.isNullOrEmpty() && newDoctorId != "null") {
                val map = HashMap<String, Any>()
                map["doctorId"] = newDoctorId
                map["doctorFeeRequest"] = Gson().toJson(resultList)
                //提交数据
                viewModel.saveFees(map)
            }
        }

    }

    //刷新添加按钮的样式  最多添加三个
    private fun updateAddButton() {
        // Only changes the style: the icon and text are dimmed at three rows. The btn_add click
        // handler checks the same count to enforce the limit.
        if (ll_inquiry_setting.childCount >= 3) {
            btn_add.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                ResourceUtil.getDrawable(R.drawable.add_654ea3_40_icon),
                null
            )
            btn_add.setTextColor(ResourceUtil.getColor(R.color.color_333333_40))
        } else {
            btn_add.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                ResourceUtil.getDrawable(R.drawable.add_654ea3_icon),
                null
            )
            btn_add.setTextColor(ResourceUtil.getColor(R.color.color_333333))
        }
    }

    /**
     * 依据当前 type 根据内存中保留的数据重构视图（Tab 切换保存数据用）
     */
    private fun rebuildViews() {
        // The origin lists are kept as loaded, so edits made before a tab switch still differ
        // from them.
        // The old row views are detached, so new views are built from their beans. The tab's list
        // is then swapped to the new views, so later deletes can find them.
        ll_inquiry_setting.removeAllViews()
        when (type) {
            0 -> {
                ll_add_more?.visibility = View.VISIBLE
                val rebuilt = ArrayList<InquirySettingView>()
                imageTextViews.forEachIndexed { index, view ->
                    val b = view.inquirySettingBean!!
                    // Position decides clickability, as in setDataView: the first row is built
                    // with clickable false and every later row with true. A row added as clickable
                    // can therefore change after a rebuild.
                    val fv = InquirySettingView(this).setData(b).setClick(type, index != 0)
                        .setDeleteListener { v -> showDeleteDialog(v, v.inquirySettingBean?.feeId) }
                    ll_inquiry_setting.addView(fv)
                    rebuilt.add(fv)
                }
                // 列表记录当前显示的视图
                imageTextViews.clear()
                imageTextViews.addAll(rebuilt)
            }

            1 -> {
                ll_add_more?.visibility = View.VISIBLE
                val rebuilt = ArrayList<InquirySettingView>()
                voiceViews.forEachIndexed { index, view ->
                    val b = view.inquirySettingBean!!
                    val fv = InquirySettingView(this).setData(b).setClick(type, index != 0)
                        .setDeleteListener { v -> showDeleteDialog(v, v.inquirySettingBean?.feeId) }
                    ll_inquiry_setting.addView(fv)
                    rebuilt.add(fv)
                }
                voiceViews.clear()
                voiceViews.addAll(rebuilt)
            }

            2 -> {
                ll_add_more?.visibility = View.VISIBLE
                val rebuilt = ArrayList<InquirySettingView>()
                videoViews.forEachIndexed { index, view ->
                    val b = view.inquirySettingBean!!
                    val fv = InquirySettingView(this).setData(b).setClick(type, index != 0)
                        .setDeleteListener { v -> showDeleteDialog(v, v.inquirySettingBean?.feeId) }
                    ll_inquiry_setting.addView(fv)
                    rebuilt.add(fv)
                }
                videoViews.clear()
                videoViews.addAll(rebuilt)
            }

            3 -> {
                ll_add_more?.visibility = View.GONE
                // Reached only from the tab click when registerViews is not empty, so index 0
                // exists.
                val list = registerViews[0].inquirySettingList
                val fv = RegisterSettingView(this).setData(list)
                ll_inquiry_setting.addView(fv)
                registerViews.clear()
                registerViews.add(fv)
            }
        }
        updateAddButton()
    }

    /**
     * Called from the add button and the empty-answer path of setDataView; the title matches the
     * tab's entry in tabs.
     */
    private fun createInitBean(): InquirySettingBean {
        val title = when (type) {
            0 -> "图文问诊"
            1 -> "语音问诊"
            else -> "视频问诊"
        }
        // Each call builds a new bean. In setDataView, the row and its origin entry are separate
        // objects whose JSON is equal, so an untouched default row does not count as a change.
        return InquirySettingBean(0, type, title, 0.0, 0, 0)
    }

    /**
     * Confirm only starts saveData and does not close the screen here; if validation stops the
     * save, the screen stays open. Cancel closes without saving.
     */
    private fun showBackDialog() {
        if (commitDialog == null) {
            commitDialog =
                CheckVersionDialog(this, "保存提醒", "您当前有设置未保存，是否保存？", true, confirmText = "确定")
        }

        commitDialog?.setOnConfirmListener {
            saveData()
        }
        commitDialog?.setOnCancelListener {
            finish()
        }
        commitDialog?.show()
    }

    /**
     * Rows that are enabled (status 1) ask for confirmation first; other rows are deleted at once.
     * A feeId above 0 means the row exists on the server, so deletion waits for deleteSuccess. A
     * null or non-positive feeId removes the row locally and updates the add button immediately.
     */
    private fun showDeleteDialog(flowBlockView: InquirySettingView, feeId: Int?) {
        if (flowBlockView.inquirySettingBean?.status == 1) {
            if (deleteDialog == null) {
                deleteDialog = CheckVersionDialog(
                    this,
                    "删除提醒",
                    "当前服务已开启，是否确认删除？",
                    true,
                    confirmText = "确定"
                )
            }
            // The listener is replaced on each call, so the reused dialog acts on the latest row
            // and feeId.
            deleteDialog?.setOnConfirmListener {
                if (feeId != null && feeId > 0) {
                    // One pending view is held at a time, and the deleteSuccess observer removes
                    // it from whichever list holds it.
                    pendingView = flowBlockView
                    viewModel.deleteFee(feeId.toString())
                } else {
                    // The row belongs to the current tab, since the container shows only that
                    // tab's rows.
                    when (type) {
                        0 -> imageTextViews.remove(flowBlockView)
                        1 -> voiceViews.remove(flowBlockView)
                        2 -> videoViews.remove(flowBlockView)
                    }
                    ll_inquiry_setting.removeView(flowBlockView)
                    updateAddButton()
                }
            }
            deleteDialog?.show()
        } else {
            if (feeId != null && feeId > 0) {
                pendingView = flowBlockView
                viewModel.deleteFee(feeId.toString())
            } else {
                when (type) {
                    0 -> imageTextViews.remove(flowBlockView)
                    1 -> voiceViews.remove(flowBlockView)
                    2 -> videoViews.remove(flowBlockView)
                }
                ll_inquiry_setting.removeView(flowBlockView)
                updateAddButton()
            }
        }
    }

    /**
     * Replaces the current tab's rows and its origin list with the server answer. For tabs 0 to 2,
     * an empty answer gives one default row that has no delete listener and is built with
     * clickable false. The registration tab always gets one view holding the whole list, even an
     * empty one.
     */
    private fun setDataView(itemBeanList: List<InquirySettingBean>) {
        ll_inquiry_setting.removeAllViews()

        when (type) {
            0 -> {
                imageTextViews.clear()
                imageTextOrigin.clear()
                ll_add_more?.visibility = View.VISIBLE
                if (itemBeanList.isNotEmpty()) {
                    itemBeanList.forEachIndexed { index, bean ->
                        val itemView = InquirySettingView(this@InquirySettingActivity)
                            .setData(bean)
                            .setClick(type, index != 0)
                            .setDeleteListener { v ->
                                showDeleteDialog(v, v.inquirySettingBean?.feeId)
                            }
                        ll_inquiry_setting.addView(itemView)
                        imageTextViews.add(itemView)
                        imageTextOrigin.add(bean)
                    }
                } else {
                    val fv =
                        InquirySettingView(this@InquirySettingActivity).setInquirySettingBean(
                            createInitBean()
                        )
                            .setClick(type, false)
                    ll_inquiry_setting.addView(fv)
                    imageTextViews.add(fv)
                    // A separate default bean is stored as origin, so the row's bean can be edited
                    // without changing the comparison baseline.
                    imageTextOrigin.add(createInitBean())
                }
            }

            1 -> {
                voiceViews.clear()
                voiceOrigin.clear()
                ll_add_more?.visibility = View.VISIBLE
                if (itemBeanList.isNotEmpty()) {
                    itemBeanList.forEachIndexed { index, bean ->
                        val itemView = InquirySettingView(this@InquirySettingActivity)
                            .setData(bean)
                            .setClick(type, index != 0)
                            .setDeleteListener { v ->
                                showDeleteDialog(v, v.inquirySettingBean?.feeId)
                            }
                        ll_inquiry_setting.addView(itemView)
                        voiceViews.add(itemView)
                        voiceOrigin.add(bean)
                    }
                } else {
                    val fv =
                        InquirySettingView(this@InquirySettingActivity).setInquirySettingBean(
                            createInitBean()
                        )
                            .setClick(type, false)
                    ll_inquiry_setting.addView(fv)
                    voiceViews.add(fv)
                    voiceOrigin.add(createInitBean())
                }
            }

            2 -> {
                videoViews.clear()
                videoOrigin.clear()
                ll_add_more?.visibility = View.VISIBLE
                if (itemBeanList.isNotEmpty()) {
                    itemBeanList.forEachIndexed { index, bean ->
                        val itemView = InquirySettingView(this@InquirySettingActivity)
                            .setData(bean)
                            .setClick(type, index != 0)
                            .setDeleteListener { v ->
                                showDeleteDialog(v, v.inquirySettingBean?.feeId)
                            }
                        ll_inquiry_setting.addView(itemView)
                        videoViews.add(itemView)
                        videoOrigin.add(bean)
                    }
                } else {
                    val fv =
                        InquirySettingView(this@InquirySettingActivity).setInquirySettingBean(
                            createInitBean()
                        )
                            .setClick(type, false)
                    ll_inquiry_setting.addView(fv)
                    videoViews.add(fv)
                    videoOrigin.add(createInitBean())
                }
            }

            3 -> {
                registerViews.clear()
                registerOrigin.clear()
                ll_add_more?.visibility = View.GONE
                val itemView = RegisterSettingView(this@InquirySettingActivity)
                    .setData(itemBeanList)
                ll_inquiry_setting.addView(itemView)
                registerViews.add(itemView)
                // The stored list is compared at exit with the view's inquirySettingList through
                // JSON.
                registerOrigin.add(itemBeanList)
            }

        }
        updateAddButton()
    }
}
