/*
 * Shows a vertical card list whose request path and exclusion list come from the arguments Bundle
 * that newInstance fills. initConfig reads the path and sets the Gson type for the response.
 * initView then clears mData and filters it into mListData through shouldExclude before giving
 * that list to the adapter. addParams copies stored business params into every outgoing FormTask.
 */
package com.zendemex.doctor.ui.common

import android.os.Bundle
import android.view.View
import com.dubmic.basic.log.Log
import com.dubmic.basic.recycler.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.bean.ResponseDataBeanInt
import com.zendemex.base.network.FormTask
import com.zendemex.doctor.base.ICommonFragment
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.bean.ConsultListEntity

class CommonNormalFragment : ICommonFragment<CommonCardBean<Any>>() {

    private val mData = arrayListOf<CommonCardBean<Any>>()
    private val mListData = arrayListOf<CommonCardBean<Any>>()

    /**
     * Lazy, so the Bundle is read on first use; an absent key yields an empty string.
     */
    private val mInternetPath: String by lazy {
        requireArguments().getString(KEY_PATH, "")
    }
    private val mExcludeList: ArrayList<String> by lazy {
        // The !! throws if no list was stored under KEY_EXCLUDE; newInstance always stores one,
        // empty by default.
        requireArguments().getStringArrayList(KEY_EXCLUDE)!!
    }

    private fun excludeData() {
        mData.clear()
    }

    private fun createCeilingData() {
        // Cleared first so that a second call rebuilds the list instead of appending duplicates.
        mListData.clear()
        Log.d("mylog", "exclude is " + mExcludeList.toString())
        mData.forEach {
            //判断是否需要移除
            if (!shouldExclude(it)) {
                mListData.add(it)
            }
        }
    }

    override fun initConfig() {
        mPath = requireArguments().getString(KEY_PATH, "")
        mJsonTypeToken = ConsultListTypeToken().type
    }

    override fun initView(v: View) {
        super.initView(v)
        mRecyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        excludeData()
        createCeilingData()
        // mAdapter must already be set by the base class, or the !! throws.
        mAdapter!!.addAll(mListData)
        mRecyclerView.adapter = mAdapter
    }

    override fun netWorkError() {

    }

    override fun requestOK(list: List<CommonCardBean<Any>?>) {

    }

    override fun requestError(msg: String?) {

    }

    private class ConsultListTypeToken :
        TypeToken<ResponseBean<ResponseDataBeanInt<ConsultListEntity>>>()

    /**
     * 判断是否需要移除
     */
    private fun shouldExclude(bean: CommonCardBean<Any>): Boolean {
        if (mExcludeList.isEmpty()) {
            return false
        }
        var shouldExclude = false
        /**
         * The result depends only on mExcludeList and not on bean: ["0","1"] gives true for every
         * card, while ["0"] gives false.
         */
        for (exclude in mExcludeList) {
            if (exclude == "1") {
                shouldExclude = true
            }
        }
        return shouldExclude
    }

    override fun saveBusinessParams(key: String, value: Any) {
        mBusinessParamsMap[key] = value
    }

    override fun addParams(formTask: FormTask<*>) {
        super.addParams(formTask)
        mBusinessParamsMap.forEach {
            formTask.addParams(it.key, "${it.value}")
        }
        // Added after the loop, so a stored "type" entry is sent first and then this one; with no
        // "musicType" stored, the value becomes the text "null".
        formTask.addParams("type", "${mBusinessParamsMap["musicType"]}")
    }

    companion object {
        const val KEY_PATH = "key_path"
        const val KEY_EXCLUDE = "key_exclude"

        fun newInstance(
            path: String,
            excludeList: ArrayList<String> = arrayListOf()
        ): CommonNormalFragment {
            val fragment = CommonNormalFragment()
            val bundle = Bundle()
            bundle.putString(KEY_PATH, path)
            bundle.putStringArrayList(KEY_EXCLUDE, excludeList)
            fragment.arguments = bundle
            return fragment
        }
    }
}
