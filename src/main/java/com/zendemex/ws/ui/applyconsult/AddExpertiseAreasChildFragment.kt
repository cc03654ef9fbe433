/*
 * Lets the user pick child tags inside one expertise category held by the activity-scoped
 * ApplyViewModel, with selectSortPosition choosing the category in areasTagList. The lower grid
 * lists every child tag and toggles its isSelect flag. After each change, updateSelectedCount
 * rebuilds the upper "selected" grid from the flagged children. Saving writes the flags back to
 * the view model and navigates up. revertList undoes toggles that were never saved.
 */
package com.zendemex.ws.ui.applyconsult

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.common.utils.extension.initGrid
import com.dubmic.basic.view.UIToast
import com.zendemex.base.BaseFragment
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.SelectSortAdapter
import com.zendemex.doctor.ui.applyconsult.ApplyViewModel
import com.zendemex.ws.bean.TagParser

class AddExpertiseAreasChildFragment : BaseFragment() {
    /**
     * Set in onCreate from the activity's ViewModelProvider, so this fragment shares it with the
     * hosting activity.
     */
    private lateinit var mViewModel: ApplyViewModel

    // Selected child tagIds of the current category as they were on opening or at the last save.
    private var openedSelection: Set<Int>? = null

    private val selectChildSortAdapter: SelectSortAdapter by lazy {
        SelectSortAdapter(requireActivity())
    }

    private val childSortAdapter: SelectSortAdapter by lazy {
        SelectSortAdapter(requireActivity())
    }

    override fun initLayout(): Int {
        return R.layout.fragment_add_expertise_areas_child
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProvider(requireActivity())[ApplyViewModel::class.java]
        super.onCreate(savedInstanceState)
    }

    override fun onRequestData(clear: Boolean) {}

    /**
     * 还原数据 如果有选中 就恢复选中
     */
    fun revertList() {
        // A null position falls back to category 0, as everywhere else in this class.
        val position = mViewModel.selectSortPosition.value
        val temList = HashMap<Int, MutableList<TagParser>>()
        val list = mViewModel.areasTagList.value

        list?.get(position ?: 0)?.doctorTagTreeList?.forEach {
            it.isSelect = false
        }
        // With a snapshot, each child is flagged exactly when its tagId is in it, and the category
        // is flagged when the snapshot is non-empty; e.g. snapshot {3, 7} reselects only tags 3
        // and 7. The early return skips the resume data below.
        openedSelection?.let { opened ->
            list?.get(position ?: 0)?.let { category ->
                category.doctorTagTreeList?.forEach { it.isSelect = it.tagId in opened }
                category.isSelect = opened.isNotEmpty()
            }
            mViewModel.areasTagList.postValue(list)
            return
        }
        // Without a snapshot, selection is rebuilt from the resume: each category's tagId maps to
        // its selected children, and null child lists are skipped.
        mViewModel.resumeInfo.value?.areasTags?.let { areasTags ->
            areasTags.forEach {
                if (it.doctorTagTreeList != null) {
                    temList[it.tagId] = it.doctorTagTreeList!!
                }
            }
        }
        for ((key, value) in temList) {
            list?.forEach {
                if (key == it.tagId) {
                    it.isSelect = true
                    // A category whose saved child list is empty stays unselected; otherwise every
                    // child whose tagId matches a saved child is flagged.
                    if (value.isEmpty()) {
                        it.isSelect = false
                    } else {
                        it.doctorTagTreeList?.forEach { child ->
                            value.forEach { selectedChild ->
                                if (child.tagId == selectedChild.tagId) {
                                    child.isSelect = true
                                }
                            }
                        }
                    }
                }
            }
        }
        mViewModel.areasTagList.postValue(list)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(view: View) {
        val position = mViewModel.selectSortPosition.value
        // 获取大类名
        requireView().findViewById<AppCompatTextView>(R.id.tv_sort_name).text =
            mViewModel.areasTagList.value?.get(position ?: 0)?.name
        // 初始化二级分类已选
        requireView().findViewById<RecyclerView>(R.id.recycler_child_select_sort)
            .initGrid(3, requireActivity(), selectChildSortAdapter, 14, 0)

        // 初始化二级分类
        requireView().findViewById<RecyclerView>(R.id.recycler_child_sort).initGrid(
            3,
            requireActivity(),
            childSortAdapter,
            14,
            0
        )

        // 点击已选标签取消选中
        selectChildSortAdapter.setOnItemClickListener { _, _, position ->
            for (i in childSortAdapter.data.indices) {
                // The two grids hold different lists, so the tapped tag is matched by tagId rather
                // than by position; updateSelectedCount then drops it from the selected grid.
                if (childSortAdapter.data[i].tagId ==
                    selectChildSortAdapter.data[position].tagId
                ) {
                    childSortAdapter.data[i].isSelect = false
                    childSortAdapter.notifyItemChanged(i)
                }
            }
            updateSelectedCount()
        }

        // 点击二级分类选中/取消
        childSortAdapter.setOnItemClickListener { _, _, position ->
            if (!childSortAdapter.data[position].isSelect) {
                // The limit applies only when turning a tag on: with 10 selected, tapping an
                // unselected tag shows a toast and changes nothing, while deselecting still works.
                if (selectChildSortAdapter.data.size >= 10) {
                    UIToast.show(requireActivity(), "最多选择10个标签")
                    return@setOnItemClickListener
                }
            }
            childSortAdapter.data[position].isSelect =
                !childSortAdapter.data[position].isSelect
            childSortAdapter.notifyItemChanged(position)
            updateSelectedCount()
        }

        mViewModel.areasTagList.value?.let {
            // Records which children were flagged when the view was built, so revertList can undo
            // unsaved toggles.
            openedSelection = it[position ?: 0].doctorTagTreeList
                ?.filter { tag -> tag.isSelect }?.map { tag -> tag.tagId }?.toSet()
            childSortAdapter.addAll(
                true,
                it[position ?: 0].doctorTagTreeList
            )
            updateSelectedCount()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_save).setOnClickListener {
            // The category counts as selected only when at least one child is selected.
            mViewModel.areasTagList.value?.get(position ?: 0)?.isSelect = selectChildSortAdapter.data.size > 0
            mViewModel.areasTagList.value?.get(position ?: 0)?.doctorTagTreeList = childSortAdapter.data
            mViewModel.areasTagList.postValue(mViewModel.areasTagList.value)
            // Moves the snapshot to the saved state, so a later revertList keeps these choices.
            openedSelection = selectChildSortAdapter.data.map { it.tagId }.toSet()
            (requireActivity() as AddExpertiseAreasActivity).onSupportNavigateUp()
        }
    }

    // 同步已选列表和已选数量
    private fun updateSelectedCount() {
        val selectSort = childSortAdapter.data.filter { bean -> bean.isSelect }.toMutableList()
        // With nothing flagged the selected grid is cleared instead of filled; the counter then
        // shows the selected grid's size.
        if (selectSort.size == 0) selectChildSortAdapter.clear() else selectChildSortAdapter.addAll(
            true,
            selectSort
        )
        requireView().findViewById<AppCompatTextView>(R.id.tv_child_select_areas_num)
            .text = "已选 (${selectChildSortAdapter.data.size})"
    }
}
