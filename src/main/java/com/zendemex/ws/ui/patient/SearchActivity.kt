/*
 * Shows a keyword search over patients and renders the results as card items in a RecyclerView.
 * Each edit of the input field calls goSearch, which asks DoctorViewModel to search. The results
 * come back through the LiveData observed in initViewModelAction and replace the contents of
 * mDataSets. The adapter is then refreshed from that list. Clearing the field, either by deleting
 * text or by tapping the delete icon, empties the list without sending a request.
 */
package com.zendemex.ws.ui.patient

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dubmic.basic.utils.InputMethodUtil
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.data.bean.EmptyBean
import com.zendemex.doctor.health_ui.common.HealthAdapter
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel
import app.card.factory.CardItemFactory
import app.consult.service.ui.ItemClickCallback
import app.home.item.EmptyItem
import app.login.LoginRouter
import app.util.ResourceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchActivity : IActivity() {
    companion object {

        const val visitListTitle = "来访列表"
        /**
         * Passes the given type to the new screen as the "type" extra.
         */
        fun start(context: Context, type: String) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    private lateinit var mViewModel: DoctorViewModel
    private lateinit var mAdapter: HealthAdapter
    /**
     * The one list handed to the adapter on every update; each update clears it first and then
     * refills it.
     */
    private var mDataSets = arrayListOf<HealthDataItem<*, *>>()

    /**
     * Replaces whatever is shown with a single EmptyItem; used when a search returns a null or
     * empty data list.
     */
    private fun setNoDataView() {
        mDataSets.clear()
        val emptyItem = EmptyItem(
            EmptyBean(
                "暂无数据~",
                R.drawable.msg_icon_empty,
                null,
                200f,
                139f,
                139f,
                com.zendemex.base.R.color.color_999999,
                14,
                1f
            )
        )
        mDataSets.add(emptyItem)
        mAdapter.setItems(mDataSets, true, true)
    }

    override fun initLayout(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        mViewModel = ViewModelProvider(this).get(DoctorViewModel::class.java)
        mAdapter = HealthAdapter(this)

        // If the layout has no recyclerView, the safe call skips all adapter setup, and later
        // setItems calls only update mAdapter.
        findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.setBackgroundColor(ResourceUtil.getColor(com.zendemex.base.R.color.white))
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mAdapter
            mAdapter.setItems(mDataSets, true)

        }

        findViewById<EditText>(R.id.edit_input)
            .addTextChangedListener(object : TextWatcher {
                // Runs after every edit, so each keystroke sends its own search request. For
                // example, typing "ab" searches "a" and then "ab".
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isNotEmpty()) {
                        goSearch(s.toString())
                        findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
                        mDataSets.clear()
                        mAdapter.setItems(mDataSets, true, true)
                    }

                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

            })

        findViewById<Button>(R.id.btn_cancel)
            .setOnClickListener {
                finishAfterTransition()
            }

        findViewById<ImageView>(R.id.iv_delete)
            .setOnClickListener {
                // Setting the text to "" also fires afterTextChanged with empty text, which clears
                // the list there too.
                findViewById<EditText>(R.id.edit_input).setText("")
                mDataSets.clear()
                mAdapter.setItems(mDataSets, true, true)
            }

        // Open the soft keyboard shortly after the screen is shown
        GlobalScope.launch(Dispatchers.Main) {
            delay(500)
            InputMethodUtil().showSoftInput(findViewById<EditText>(R.id.edit_input))
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // The observer reads mViewModel, which initView assigns.
        mViewModel.searchPatientLiveData()
            .observe(this, {
                // A null response is ignored, so the previous results stay on screen.
                if (it != null) {
                    if (!it.data.isNullOrEmpty()) {
                        val mItems =
                            CardItemFactory.createItemsForType(it.data, "搜索来访bottom", "NON_CARD_PATIENT")
                        // Only items that implement ItemClickCallback get a click handler; other
                        // items are shown without one.
                        mItems.forEach { item ->
                            if (item is ItemClickCallback) {
                                item.setOnItemClickListener {
                                    // Inside this listener, it is the listener's own argument, not
                                    // the search response; its value goes into the link as
                                    // targetId.
                                    LoginRouter.openUrl(
                                        this, "zdhealth://quick/inquiry?inquiry=false&businessType=110008&targetId=$it"
                                    )
                                }
                            }
                        }

                        mDataSets.clear()
                        mDataSets.addAll(mItems)
                        mAdapter.setItems(mDataSets, true, true)
                    } else {
                        // A non-null response with null or empty data shows the empty-state item
                        // instead.
                        setNoDataView()
                    }
                }
            })
    }

    private fun goSearch(key: String) {
        // A search needs the current user's newDoctorId. A null or empty id, or the literal text
        // "null", returns early with no request, so the list keeps its last contents.
        val doctorId = CurrentData.user().memberBean.newDoctorId
        if (doctorId.isNullOrEmpty() || doctorId == "null") return
        // The limit is sent as the string "50", not as a number.
        val params = hashMapOf<String, Any>(
            "doctorId" to doctorId,
            "keyword" to key,
            "limit" to "50"
        )
        // The second argument is passed through to the view model unchanged.
        mViewModel.searchPatient(params, true)
    }
}
