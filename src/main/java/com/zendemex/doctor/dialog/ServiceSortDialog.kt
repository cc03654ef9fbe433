/*
 * Shows a full-width dialog anchored to the bottom of the screen, where the user picks one
 * first-level tag and up to three of its second-level tags from tagList. onCreate restores the
 * current choice from the isSelect flags, fills two DialogServiceSortAdapter lists and wires their
 * click handlers, which change those flags and keep the tv_tag_names label in step. parentPosition
 * is the state shared by both lists: the parent click sets it, and the next button reads it to
 * collect the chosen children.
 */
package com.zendemex.doctor.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.init
import com.dubmic.basic.utils.DeviceUtil
import com.dubmic.basic.view.UIToast
import zendemex.base.BaseDialog
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.ws.adapter.DialogServiceSortAdapter
import com.zendemex.ws.bean.TagParser
import com.zendemex.ws.bean.TagSortBean

class ServiceSortDialog(mContext: Context, val tagList: MutableList<TagParser>) :
    BaseDialog(mContext, R.style.BaseDialog) {

    /**
     * Index of the first-level tag whose children fill the second list; it stays 0 when no parent
     * is flagged.
     */
    private var parentPosition: Int = 0
    private val dialogServiceSortAdapter1 by lazy {
        DialogServiceSortAdapter(mContext, "一级分类")
    }
    private val dialogServiceSortAdapter2 by lazy {
        DialogServiceSortAdapter(mContext, "二级分类")
    }

    /**
     * Receives parentPosition and the chosen children as TagSortBean(name, tagId); when it is
     * null, the next button only dismisses.
     */
    private var selectListener: ((parentPosition: Int, tagList2: MutableList<TagSortBean>) -> Unit)? =
        null

    private var dismissAction: (() -> Unit)? = null

    private var dismissListener: DialogInterface.OnDismissListener? = null

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        // dismissAction runs when the dialog dismisses, before the listener set here.
        dismissListener = listener
        super.setOnDismissListener {
            dismissAction?.invoke()
            dismissListener?.onDismiss(it)
        }
    }

    fun setSelectListener(selfListener: ((Int, MutableList<TagSortBean>) -> Unit)?) {
        selectListener = selfListener
    }

    fun setDismissAction(action: () -> Unit ) {
        dismissAction = action
        // Registering again installs the wrapper even if setOnDismissListener was never called, so
        // the action still runs on dismiss.
        setOnDismissListener(dismissListener)
    }
    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_service_sort)

        window?.let {
            val layoutParams = it.attributes
            layoutParams.y = 0
            layoutParams.width = DeviceUtil.getScreenSize(context).widthPixels
            it.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            it.attributes = layoutParams
        }

        val recyclerList1 = findViewById<RecyclerView>(R.id.recycler_list1)
        // Both lists cast mContext to Activity, so the dialog must be built with an Activity
        // context.
        recyclerList1.init(mContext as Activity, dialogServiceSortAdapter1)

        val recyclerList2 = findViewById<RecyclerView>(R.id.recycler_list2)
        recyclerList2.init(mContext as Activity, dialogServiceSortAdapter2)

        // 找到选中的选项用于显示
        val selectedList = mutableListOf<String>()
        // Each flagged parent overwrites parentPosition, so the last one wins, while the label
        // collects selected children from every flagged parent. Example: with parents 0 and 2
        // flagged, parentPosition becomes 2 and the label holds names from both.
        for (item in tagList.withIndex()) {
            if (item.value.isSelect) {
                parentPosition = item.index
                // A flagged parent with a null doctorTagTreeList adds no names.
                item.value.doctorTagTreeList?.let {
                    for (item2 in it) {
                        if (item2.isSelect) {
                            selectedList.add(item2.name)
                        }
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_tag_names).text = selectedList.joinToString(";")

        // 默认选中第一个一级标签
        tagList[parentPosition].isSelect = true
        dialogServiceSortAdapter1.addAll(true, tagList)
        dialogServiceSortAdapter2.addAll(true, tagList[parentPosition].doctorTagTreeList)

        // Switching parent starts a fresh child choice: only the clicked parent's children are
        // unflagged, the second list is reloaded from them and the label is emptied.
        dialogServiceSortAdapter1.setOnClickSortListener { sortPosition, _ ->
            parentPosition = sortPosition
            // 切换时，重置所有选项
            for (item in dialogServiceSortAdapter1.data) {
                item.isSelect = false
            }

            // 选中点击的一级标签
            dialogServiceSortAdapter1.data[sortPosition].isSelect = true

            dialogServiceSortAdapter1.data[sortPosition].doctorTagTreeList?.let {
                for (item in it) {
                    item.isSelect = false
                }
            }
            dialogServiceSortAdapter1.notifyDataSetChanged()

            dialogServiceSortAdapter2.addAll(true, dialogServiceSortAdapter1.data[sortPosition].doctorTagTreeList)
            findViewById<TextView>(R.id.tv_tag_names).text = ""
        }
        dialogServiceSortAdapter2.setOnClickSortListener { sortPosition, _ ->
            val selectedList = mutableListOf<String>()
            // Deselecting is always allowed; the label is then rebuilt from the flags that remain.
            if (dialogServiceSortAdapter2.data[sortPosition].isSelect) {
                dialogServiceSortAdapter2.data[sortPosition].isSelect = false
                dialogServiceSortAdapter2.notifyItemChanged(sortPosition)
                dialogServiceSortAdapter2.data.forEach {
                    if (it.isSelect) {
                        selectedList.add(it.name)
                    }
                }
            } else {
                dialogServiceSortAdapter2.data.forEach {
                    if (it.isSelect) {
                        selectedList.add(it.name)
                    }
                }
                // The count leaves out the clicked item, so a pick is refused only when three are
                // already chosen. With two chosen, a third is accepted; with three, a toast shows
                // and the flags and label stay unchanged.
                if (selectedList.size >= 3) {
                    UIToast.show(mContext, "最多选三个标签")
                    return@setOnClickSortListener
                } else {
                    dialogServiceSortAdapter2.data[sortPosition].isSelect = true
                    selectedList.add(dialogServiceSortAdapter2.data[sortPosition].name)
                    dialogServiceSortAdapter2.notifyItemChanged(sortPosition)
                }
            }

            findViewById<TextView>(R.id.tv_tag_names).text = selectedList.joinToString(";")
        }

        findViewById<Button>(R.id.btn_next).setOnClickListener {

            val tagList2 = mutableListOf<TagSortBean>()
            // Only children of the parent at parentPosition are collected, so flags on other
            // parents' children are ignored; a null child list gives an empty result.
            dialogServiceSortAdapter1.data.get(
                parentPosition
            ).doctorTagTreeList
                ?.forEach {
                    if (it.isSelect) {
                        tagList2.add(
                            TagSortBean(
                                it.name,
                                it.tagId
                            )
                        )
                    }
                }
            // The listener runs before dismiss(), so it fires ahead of dismissAction.
            selectListener?.invoke(parentPosition, tagList2)
            dismiss()
        }
    }

    override fun initView() {

    }

    override fun initListener() {

    }

    override fun onClick(v: View?) {

    }
}
