/*
 * Edits one drug line of a prescription: a name field with live search, a usage choice, a dosing
 * mode with its own amount fields and a note, all written into one held DrugBean. setData fills
 * the views from a bean. setClick creates the suggestion adapter and attaches every listener and
 * watcher, so typing and picking do nothing until it has run. Typing a name starts a search that
 * fills drugList and the suggestion list, and picking a suggestion makes that entry the held bean.
 * Watchers copy non-empty amounts into the bean, which the owner reads through drugBeanData.
 */
package com.zendemex.ws.widget

import android.content.Context
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.consult.prefs.LogUtil
import app.util.AppContext as AppContextHolder
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.dubmic.basic.recycler.OnItemClickListener
import com.dubmic.basic.view.UIToast
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.doctor.widget.AbsLinearLayout
import com.zendemex.ws.adapter.KeyListAdapter
import com.zendemex.ws.bean.BottomBean
import com.zendemex.ws.bean.DrugBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * mContext is used for dialogs, toasts and the adapter, while dealDataBeforeUse uses the view's
 * own context.
 */
class DrugPrescriptionView(val mContext: Context) : AbsLinearLayout(mContext) {

    /**
     * Created in setClick and null before then, so the safe calls skip keyword and result updates
     * until setClick has run.
     */
    private var keyListAdapter: KeyListAdapter? = null
    /**
     * Called with this row when its delete button is tapped, so the owner can remove the row.
     */
    private var deleteAction: ((DrugPrescriptionView) -> Unit)? = null
    private var searchAction: ((String) -> Unit)? = null
    /**
     * Holds the entries of the latest search reply that still matched the name field. The
     * suggestion list shows their names in the same order, so a clicked index maps straight into
     * this list.
     */
    private var drugList: MutableList<DrugBean> = mutableListOf()

    /**
     * Holds the same object passed to setData or taken from drugList, so every edit made through
     * this view changes that object.
     */
    private var drugBean: DrugBean? = null
    /**
     * Null when no drug is picked, after a rejected pick, or after the name field is emptied.
     */
    val drugBeanData: DrugBean?
        get() = drugBean


    override fun initView(view: View?) {
    }

    override fun getLayout(inflater: LayoutInflater?): View {
        return inflater!!.inflate(R.layout.include_item_drug_prescription, this, false)!!
    }

    fun setDeleteListener(listener: ((DrugPrescriptionView) -> Unit)?) = apply {
        this.deleteAction = listener
    }

    fun setSearchAction(action: ((String) -> Unit)?) = apply {
        this.searchAction = action
    }

    /**
     * If setClick ran earlier, setting the name here fires the name watcher like typing would.
     * That starts a search and hides the dosing block.
     */
    fun setData(data: DrugBean) = apply {

        drugBean = data
        findViewById<AppCompatEditText>(R.id.ed_drug_name).setText(data.drugCommonName)
        findViewById<AppCompatTextView>(R.id.tv_use).text = drugBean?.usage
        // Only the exact 日/次 flag shows the daily layout; any other value, null included, shows
        // the morning/noon/night layout. Both layouts write medicationDays into their own days
        // field.
        if (drugBean?.frequencyFlag == "日/次") {
            findViewById<View>(R.id.ll_drug_days).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_drug_three).visibility = View.GONE
            findViewById<AppCompatEditText>(R.id.ed_every_num).setText(data.frequency)
            findViewById<AppCompatEditText>(R.id.ed_slice_num).setText(data.doseEachTime)
            findViewById<AppCompatEditText>(R.id.ed_day_num).setText(data.medicationDays)
        } else {
            findViewById<View>(R.id.ll_drug_three).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_drug_days).visibility = View.GONE
            findViewById<AppCompatEditText>(R.id.ed_am_num).setText(data.morning)
            findViewById<AppCompatEditText>(R.id.ed_noon_num).setText(data.noon)
            findViewById<AppCompatEditText>(R.id.ed_night_num).setText(data.night)
            findViewById<AppCompatEditText>(R.id.ed_day_three_num).setText(data.medicationDays)
        }
        // The unit is repeated in all four unit labels so that each amount field shows it.
        findViewById<AppCompatTextView>(R.id.tv_consumption).text = drugBean?.frequencyFlag
        findViewById<AppCompatEditText>(R.id.ed_note).setText(drugBean?.note)
        findViewById<AppCompatTextView>(R.id.tv_slice).text = drugBean?.minQuantityUnit
        findViewById<AppCompatTextView>(R.id.tv_am_slice).text = drugBean?.minQuantityUnit
        findViewById<AppCompatTextView>(R.id.tv_noon_slice).text = drugBean?.minQuantityUnit
        findViewById<AppCompatTextView>(R.id.tv_night_slice).text = drugBean?.minQuantityUnit
    }


    /**
     * showDelete only sets the button's visibility; the click listener is attached either way.
     * Returns this so it can be chained with setData and the setters.
     */
    fun setClick(showDelete: Boolean): DrugPrescriptionView {
        if (showDelete) {
            findViewById<ImageButton>(R.id.iv_delete).visibility = View.VISIBLE
        } else {
            findViewById<ImageButton>(R.id.iv_delete).visibility = View.GONE
        }

        findViewById<ImageButton>(R.id.iv_delete).setOnClickListener {
            deleteAction?.invoke(this)
        }

        // The chosen usage title goes into both the label and the held bean.
        findViewById<LinearLayout>(R.id.ll_use).setOnClickListener {
            val bottomList = listOf(
                BottomBean("口服", 1),
                BottomBean("肌注", 1),
                BottomBean("静脉注射", 1)
            )
            DialogHelper.showBottomSelectDialog(
                mContext, "用法", bottomList
            ) { position, _ ->
                findViewById<AppCompatTextView>(R.id.tv_use).text = bottomList[position].title
                drugBean?.usage = bottomList[position].title
            }
        }

        // Switching the dosing mode shows one layout and hides the other. It also blanks the days
        // field of the layout that was just hidden.
        findViewById<LinearLayout>(R.id.ll_consumption).setOnClickListener {
            val bottomList = listOf(
                BottomBean("日/次", 1),
                BottomBean("早/中/晚", 1)
            )
            DialogHelper.showBottomSelectDialog(
                mContext, "用量", bottomList
            ) { position, _ ->
                findViewById<AppCompatTextView>(R.id.tv_consumption).text =
                    bottomList[position].title
                if (bottomList[position].title == "日/次") {
                    findViewById<View>(R.id.ll_drug_days).visibility = View.VISIBLE
                    findViewById<View>(R.id.ll_drug_three).visibility = View.GONE
                    // An empty per-day field gives null rather than "", because takeIf rejects
                    // empty text.
                    drugBean?.frequency = findViewById<AppCompatEditText>(R.id.ed_every_num).text
                        ?.toString()?.takeIf { it.isNotEmpty() }
                    // The field watchers skip empty text, so blanking this field leaves
                    // medicationDays in the bean unchanged.
                    findViewById<AppCompatEditText>(R.id.ed_day_three_num).setText("")
                } else {
                    // The three-times layout always stores the fixed frequency "3", whatever was
                    // typed before.
                    drugBean?.frequency = "3"
                    findViewById<View>(R.id.ll_drug_three).visibility = View.VISIBLE
                    findViewById<View>(R.id.ll_drug_days).visibility = View.GONE
                    findViewById<AppCompatEditText>(R.id.ed_day_num).setText("")
                }
                // setData checks this flag later to decide which layout to show.
                drugBean?.frequencyFlag = bottomList[position].title
            }
        }

        keyListAdapter = KeyListAdapter(mContext)

        findViewById<RecyclerView>(R.id.recycler_search).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = keyListAdapter
        }

        findViewById<AppCompatEditText>(R.id.ed_drug_name).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // Non-empty text shows suggestions, hides the dosing block and searches for the full
            // current text. Empty text hides suggestions, drops the held bean and blanks all units
            // and amounts.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    findViewById<RecyclerView>(R.id.recycler_search).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_drug).visibility = View.GONE
                    keyListAdapter?.setKeyword(s.toString())
                    goSearch(s.toString())
                } else {
                    findViewById<RecyclerView>(R.id.recycler_search).visibility = View.GONE
                    keyListAdapter?.clear()
                    drugBean = null
                    // drugBean is already null at this point, so blanking the fields cannot write
                    // anything back into a bean.
                    setClearView()
                    findViewById<LinearLayout>(R.id.ll_drug).visibility = View.VISIBLE
                }
            }
        })

        // Each watcher's label picks which bean property it writes. A label must match a branch in
        // FieldTextWatcher exactly, or that field's text is ignored.
        findViewById<AppCompatEditText>(R.id.ed_note).addTextChangedListener(FieldTextWatcher("备注"))
        findViewById<AppCompatEditText>(R.id.ed_every_num).addTextChangedListener(
            FieldTextWatcher(
                "使用频度"
            )
        )
        findViewById<AppCompatEditText>(R.id.ed_slice_num).addTextChangedListener(
            FieldTextWatcher(
                "每次使用的剂量"
            )
        )
        findViewById<AppCompatEditText>(R.id.ed_day_num).addTextChangedListener(FieldTextWatcher("使用几天"))
        findViewById<AppCompatEditText>(R.id.ed_am_num).addTextChangedListener(
            FieldTextWatcher(
                "早上使用的剂量"
            )
        )
        findViewById<AppCompatEditText>(R.id.ed_noon_num).addTextChangedListener(
            FieldTextWatcher(
                "中午使用的剂量"
            )
        )
        findViewById<AppCompatEditText>(R.id.ed_night_num).addTextChangedListener(
            FieldTextWatcher(
                "晚上使用的剂量"
            )
        )
        findViewById<AppCompatEditText>(R.id.ed_day_three_num).addTextChangedListener(
            FieldTextWatcher(
                "三次使用几天"
            )
        )


        // index is an adapter position. It lines up with drugList because both are filled in order
        // from the same reply.
        keyListAdapter?.setOnItemClickListener(OnItemClickListener { _, _, index ->
            if (drugList[index].conversionRate.isNullOrEmpty() || drugList[index].conversionRate == "null") {
                UIToast.show(mContext, "该药品未维护，请选择其他药品")
                findViewById<AppCompatEditText>(R.id.ed_drug_name).setText("")
                drugBean = null
            } else {
                drugBean = drugList[index]
                findViewById<AppCompatEditText>(R.id.ed_drug_name).setText(drugBean?.drugCommonName)

                // Moves the cursor after the name. The !! throws if the picked drug has no common
                // name.
                findViewById<AppCompatEditText>(R.id.ed_drug_name).setSelection(
                    drugBean?.drugCommonName!!.length
                )

                findViewById<AppCompatTextView>(R.id.tv_slice).text = drugBean?.minQuantityUnit
                findViewById<AppCompatTextView>(R.id.tv_am_slice).text = drugBean?.minQuantityUnit
                findViewById<AppCompatTextView>(R.id.tv_noon_slice).text = drugBean?.minQuantityUnit
                findViewById<AppCompatTextView>(R.id.tv_night_slice).text =
                    drugBean?.minQuantityUnit
                // Because watchers skip empty text, blanking the fields alone would leave old
                // values in the bean. The reset below clears them, but medicationDays and note are
                // kept.
                clearEditTexts()
                drugBean?.apply {
                    morning = null
                    noon = null
                    night = null
                    frequency = null
                    doseEachTime = null
                    usage = "口服"
                    frequencyFlag = "日/次"
                }
            }
            // Setting the name above re-ran the name watcher, which showed suggestions, hid the
            // dosing block and started a new search for the picked name. These lines reverse that,
            // so the dosing block stays visible while the new reply refills the hidden list.
            findViewById<RecyclerView>(R.id.recycler_search).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_drug).visibility = View.VISIBLE
        })

        return this
    }

    /**
     * Blanks the units and amounts but keeps the held bean and the usage and mode labels.
     */
    fun setClearView() {
        findViewById<AppCompatTextView>(R.id.tv_slice).text = ""
        findViewById<AppCompatTextView>(R.id.tv_am_slice).text = ""
        findViewById<AppCompatTextView>(R.id.tv_noon_slice).text = ""
        findViewById<AppCompatTextView>(R.id.tv_night_slice).text = ""
        clearEditTexts()
    }

    /**
     * Blanks all seven amount fields. The bean keeps its values unless the caller resets them,
     * because the watchers ignore empty text.
     */
    private fun clearEditTexts() {
        findViewById<AppCompatEditText>(R.id.ed_every_num).setText("")
        findViewById<AppCompatEditText>(R.id.ed_slice_num).setText("")
        findViewById<AppCompatEditText>(R.id.ed_day_num).setText("")
        findViewById<AppCompatEditText>(R.id.ed_am_num).setText("")
        findViewById<AppCompatEditText>(R.id.ed_noon_num).setText("")
        findViewById<AppCompatEditText>(R.id.ed_night_num).setText("")
        findViewById<AppCompatEditText>(R.id.ed_day_three_num).setText("")
    }

    /**
     * GlobalScope is not tied to this view, so a search keeps running after the view is detached.
     */
    private fun goSearch(drugName: String) {
        // Each keystroke starts its own search and nothing cancels earlier ones; a response whose
        // keyword no longer matches the name field is dropped.
        GlobalScope.launch {
            // dealDataBeforeUse runs on the launching dispatcher once the IO block returns, before
            // the UI update.
            val bean = dealDataBeforeUse(withContext(Dispatchers.IO) {
                val response = try {
                    Api.hospitalApi().searchPrescriptionDrugs(drugName)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val apiException = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, apiException.message))
                    // A thrown error becomes a response, so the code below treats a failure as an
                    // ordinary result that is not 1.
                    return@withContext apiException.toResponse()
                }
                // Login no longer valid: drop the current user and stop this request
                if (response.result == 403 || response.result == 1001 || response.result == 1000
                    || response.result == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // This cancels the block's own scope. withContext then ends with a
                    // CancellationException instead of returning response, so the toast and the
                    // list update are skipped.
                    cancel()
                }
                response
            })
            withContext(Dispatchers.Main) {
                // Example: typing "a" and then "ab" starts two searches. If the "a" reply arrives
                // while the field reads "ab", it is ignored.
                if (findViewById<AppCompatEditText>(R.id.ed_drug_name).text.toString() != drugName) {
                    return@withContext
                }
                if (bean.result == 1 && bean.data != null) {
                    // drugList is then pointed at the reply's own list, so later clear() calls
                    // empty that list itself.
                    drugList.clear()
                    val data = bean.data!!
                    drugList = data
                    val drugLt: MutableList<String?> = mutableListOf()
                    for (drug in data) {
                        drugLt.add(drug.drugName)
                    }
                    // Suggestions show drugName, while a click writes drugCommonName into the name
                    // field.
                    keyListAdapter?.addAll(true, drugLt)
                } else {
                    drugList.clear()
                    keyListAdapter?.clear()
                }
            }

        }
    }

    /**
     * 处理网络请求完成后的数据
     */
    fun <T> dealDataBeforeUse(data: ResponseBean<T>): ResponseBean<T> {
        // Results 1, 404 and 100101019 pass silently. Any other result shows data.msg as a toast,
        // but only when AppContextHolder has a context. The bean is returned unchanged in every
        // case.
        if (data.result != 1 && data.result != 404 && data.result != 100101019) {
            if (AppContextHolder.instance.getContext() != null) {
                // Prepares a Looper for the calling thread if it has none; the toast itself is
                // posted to Main.
                if (Looper.myLooper() == null) Looper.prepare()
                GlobalScope.launch {
                    withContext(Dispatchers.Main) {
                        UIToast.show(context, data.msg)
                    }
                }
            }
        }
        return data
    }

    /**
     * Being inner, it reads the view's drugBean at each change. Each edit therefore goes into
     * whichever bean is held at that moment, or nowhere when none is held.
     */
    inner class FieldTextWatcher(private val type: String) : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence?,
            i: Int,
            i1: Int,
            i2: Int
        ) {

        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // Empty text is ignored, so deleting a field's contents leaves its previous value in
            // the bean.
            if (s.toString().isNotEmpty()) {
                when (type) {
                    "使用频度" -> {
                        drugBean?.frequency = s.toString()
                    }

                    "每次使用的剂量" -> {
                        drugBean?.doseEachTime = s.toString()
                    }

                    "使用几天" -> {
                        // This day field and the three-times day field both write medicationDays,
                        // so the field edited last decides the value.
                        drugBean?.medicationDays = s.toString()
                    }

                    "早上使用的剂量" -> {
                        drugBean?.morning = s.toString()
                    }

                    "中午使用的剂量" -> {
                        drugBean?.noon = s.toString()
                    }

                    "晚上使用的剂量" -> {
                        drugBean?.night = s.toString()
                    }

                    "三次使用几天" -> {
                        drugBean?.medicationDays = s.toString()
                    }

                    "备注" -> {
                        drugBean?.note = s.toString()
                    }
                }
            }
        }
    }

}
