/*
 * Shares ApplyViewModel with its activity, so the tag list and the tapped category position are
 * the same objects on this screen and on the child screen it navigates to. The grid shows
 * areasTagList; saving builds a pruned copy of the selected tags and sends it as JSON under the
 * key areasTags.
 */
package com.zendemex.ws.ui.applyconsult

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.common.utils.extension.initGrid
import com.google.gson.Gson
import com.zendemex.base.BaseFragment
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.SelectSortAdapter
import com.zendemex.doctor.ui.applyconsult.ApplyViewModel
import com.zendemex.ws.bean.TagParser

/** The expertise categories: one opens its sub tags (AddExpertiseAreasChildFragment); save keeps the chosen tags in the résumé. */
class AddExpertiseAreasFragment : BaseFragment() {
    private lateinit var mViewModel: ApplyViewModel

    private val sortAdapter: SelectSortAdapter by lazy { SelectSortAdapter(requireActivity(), false) }

    override fun initLayout(): Int = R.layout.fragment_add_expertise_areas

    override fun onCreate(savedInstanceState: Bundle?) {
        // Taken from the activity, before super.onCreate, so it is set before any base-class
        // creation code runs.
        mViewModel = ViewModelProvider(requireActivity())[ApplyViewModel::class.java]
        super.onCreate(savedInstanceState)
    }

    override fun onRequestData(initial: Boolean) {}

    override fun initView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.recycler_sort).initGrid(3, requireActivity(), sortAdapter, 14, 0)
        mViewModel.areasTagList.observe(viewLifecycleOwner) { sortAdapter.addAll(true, it) }
        sortAdapter.setOnItemClickListener { _, _, position ->
            mViewModel.selectSortPosition.value = position
            NavHostFragment.findNavController(this).navigate(R.id.expertise_areas_child)
        }
        requireView().findViewById<View>(R.id.ll_save).setOnClickListener {
            // Keeps only selected categories and, within each, only selected sub tags; a missing
            // sub list stays null. Categories A (sub tags x selected, y not) and B (unselected)
            // save as A with [x]. New TagParser objects are built, so the live list is not pruned.
            val chosen = mViewModel.areasTagList.value.orEmpty().filter { it.isSelect }.map { tag ->
                TagParser().apply { tagId = tag.tagId; name = tag.name; doctorTagTreeList = tag.doctorTagTreeList?.filter { it.isSelect } }
            }
            mViewModel.saveAreasTags(mapOf("areasTags" to Gson().toJson(chosen)))
        }
    }
}
