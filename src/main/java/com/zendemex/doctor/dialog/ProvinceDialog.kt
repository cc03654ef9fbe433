/*
 * Drives a bottom-anchored picker that walks a caller-supplied province list down to a city and,
 * optionally, a district, then hands the chosen path back through a listener. Two lists work
 * together: the lower one shows the options for the current level, and the upper strip shows the
 * path chosen so far, ending in a placeholder for the next level. Three index fields record how
 * deep the path goes, and loadLevel rebuilds both lists from them, so each index must be set
 * before loadLevel reads it. Closing the dialog strips placeholders and passes the remaining path
 * to the listener.
 */
package com.zendemex.doctor.dialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.init
import com.dubmic.basic.utils.DeviceUtil
import zendemex.base.BaseDialog
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R
import com.zendemex.ws.adapter.ProvinceListAdapter
import com.zendemex.ws.adapter.SelectProvinceAdapter
import com.zendemex.ws.bean.ProvinceCityDistrictParse
import com.zendemex.ws.bean.ProvinceParser

/**
 * provinceOriginList is the full tree that every index field points into. selectList is an earlier
 * path to restore and is read only in onCreate. When showDistrict is false, the picker stops after
 * the city level.
 */
class ProvinceDialog(
    mContext: Context,
    private val provinceOriginList: List<ProvinceParser>,
    private val selectList: MutableList<ProvinceCityDistrictParse>,
    private var showDistrict: Boolean = true
) : BaseDialog(mContext, R.style.BaseDialog) {
    /**
     * Receives the chosen path on dismiss. Both setSelectListener and setSaveAction write here, so
     * whichever is called last wins.
     */
    private var selectListener: ((MutableList<ProvinceCityDistrictParse>) -> Unit)? = null

    fun setSelectListener(listener: ((MutableList<ProvinceCityDistrictParse>) -> Unit)?) {
        selectListener = listener
    }
    /**
     * Indices into provinceOriginList, that province's cityList and that city's districtList; -1
     * means the level has no pick yet. loadLevel(n) reads the first n of them.
     */
    private var positionLevel1 = -1
    private var positionLevel2 = -1
    private var positionLevel3 = -1
    /**
     * Both adapters are built on first access through their getters, which onCreate triggers.
     */
    private val selectProvinceAdapter = lazy { SelectProvinceAdapter(mContext) }
    private val provinceListAdapter = lazy { ProvinceListAdapter(mContext) }

    override fun initView() {
    }

    /**
     * Reached from the close button and from a final pick, so the listener is invoked on every
     * close, not only after a complete choice.
     */
    override fun dismiss() {
        // 去掉"请选择"占位项后回调已选结果
        getSelectProvinceAdapter().data.forEachIndexed { index, provinceCityDistrictParse ->
            if (provinceCityDistrictParse.name.contains("请")){
                getSelectProvinceAdapter().removeItem(index)
            }
        }
        // Invoked with the select adapter's own data list after placeholder removal, before the
        // dialog itself goes away.
        selectListener?.invoke(getSelectProvinceAdapter().data)
        super.dismiss()
    }

    override fun initListener() {
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_province)
        // Full screen width and bottom gravity with a zero vertical offset pin the dialog to the
        // bottom edge as a sheet.
        window?.apply {
            val layoutParams = attributes
            layoutParams.y = 0
            layoutParams.width = DeviceUtil.getScreenSize(this@ProvinceDialog.context).widthPixels
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            attributes = layoutParams
        }

        // mContext is cast to Activity here, so constructing the dialog with any other Context
        // type throws ClassCastException.
        findViewById<RecyclerView>(R.id.recycler_select).init(
            mContext as Activity,
            getSelectProvinceAdapter()
        )
        findViewById<RecyclerView>(R.id.recycler_list).init(
            mContext as Activity,
            getProvinceListAdapter(),
            1
        )
        // 按钮操作
        findViewById<ImageButton>(R.id.btn_delete).setOnClickListener {
            dismiss()
        }


        // 加载数据
        if (selectList.isNotEmpty()) {
            // To restore a saved path, the province is matched by provinceId, and the first match
            // wins.
            val privince = selectList[0].provinceId
            for (index in provinceOriginList.indices) {
                val p = provinceOriginList[index].provinceId
                if (privince == p) {
                    positionLevel1 = index
                    break
                }
            }
            loadLevel(1)
            // The path length decides how deep to restore. For example, a two-entry path whose
            // province sits at index 4 and city at index 2 sets positionLevel1 = 4 and
            // positionLevel2 = 2, then ends with loadLevel(2) showing that city's districts. A
            // one-entry path stops at the city list. A three-entry path also stops there when
            // showDistrict is false.
            when (selectList.size) {
                2 -> {
                    val city = selectList[1].cityId
                    for (index in provinceOriginList[positionLevel1].cityList.indices) {
                        val p = provinceOriginList[positionLevel1].cityList[index].cityId
                        if (city == p) {
                            positionLevel2 = index
                            break
                        }
                    }
                    loadLevel(2)
                }
                3 -> {
                    if (showDistrict) {
                        val city = selectList[1].cityId
                        for (index in provinceOriginList[positionLevel1].cityList.indices) {
                            val p = provinceOriginList[positionLevel1].cityList[index].cityId
                            if (city == p) {
                                positionLevel2 = index
                                break
                            }
                        }
                        // The district is looked up inside the city found just above, so
                        // positionLevel2 must be set first.
                        val di = selectList[2].districtId
                        for (index in provinceOriginList[positionLevel1].cityList[positionLevel2].districtList.indices) {
                            val p =
                                provinceOriginList[positionLevel1].cityList[positionLevel2].districtList[index].districtId
                            if (di == p) {
                                positionLevel3 = index
                                break
                            }
                        }
                        // Only the strip is rebuilt at level 3, so the lower list keeps showing
                        // the province's cities from loadLevel(1).
                        loadLevel(3)
                    }
                }
            }
        } else {
            // With no saved path, the lower list starts with every province as a level-1 entry
            // carrying only its provinceId.
            val list = mutableListOf<ProvinceCityDistrictParse>()
            for (index in provinceOriginList.indices) {
                list.add(
                    ProvinceCityDistrictParse(
                        provinceOriginList[index].name,
                        provinceOriginList[index].provinceId,
                        null,
                        null,
                        1
                    )
                )
            }
            getProvinceListAdapter().addAll(true, list)
        }
        // position indexes the adapter's current list. Each fill builds that list in the same
        // order as its source list, so position can be stored directly as the index for that
        // level.
        getProvinceListAdapter().setOnItemClickListener { _, _, position ->
            val p = getProvinceListAdapter().getItem(position)
            when (p.level) {
                3 -> {
                    if (showDistrict) {
                        // Picking a district completes the path: the strip is rebuilt with all
                        // three levels and the dialog closes.
                        positionLevel3 = position
                        loadLevel(p.level)
                        dismiss()
                    }
                }
                2 -> {
                    // Picking a city shows its districts; when districts are off, the path ends
                    // here and the dialog closes.
                    positionLevel2 = position
                    loadLevel(p.level)
                    if (!showDistrict) {
                        dismiss()
                    }
                }
                1 -> {
                    // Picking a province switches the lower list to its cities. positionLevel2 and
                    // positionLevel3 keep their older values until later picks overwrite them.
                    positionLevel1 = position
                    loadLevel(p.level)
                }
            }
        }
        // Tapping the upper strip steps back. A real city entry clears the district index and
        // reloads that city's districts, while a province entry resets to the full province list.
        // District entries and the city placeholder do nothing.
        getSelectProvinceAdapter().setOnItemClickListener { _, _, position ->
            val p = getSelectProvinceAdapter().getItem(position)
            when (p.level) {
                2 -> {
                    if (!p.name.contains("请")) {
                        positionLevel3 = -1
                        loadLevel(2)
                    }
                }
                1 -> {
                    // Builds the same province list as the initial fill used when no path was
                    // given.
                    val list = mutableListOf<ProvinceCityDistrictParse>()
                    for (index in provinceOriginList.indices) {
                        list.add(
                            ProvinceCityDistrictParse(
                                provinceOriginList[index].name,
                                provinceOriginList[index].provinceId,
                                null,
                                null,
                                1
                            )
                        )
                    }
                    getProvinceListAdapter().addAll(true, list)
                    setSelectViewVisible(false)
                    positionLevel1 = -1
                    positionLevel2 = -1
                    positionLevel3 = -1
                    // Clearing the strip last leaves the same state as a fresh open with an empty
                    // selectList, so a dismiss now reports an empty path.
                    getSelectProvinceAdapter().clear()
                }
            }
        }
    }

    /**
     * Rebuilds the lists for the given depth purely from the positionLevel fields. Callers must
     * set positionLevel1 through positionLevel{level} before calling.
     */
    private fun loadLevel(level: Int) {
        setSelectViewVisible(true)
        when (level) {
            1 -> {
                // At level 1, the lower list becomes the province's cities as level-2 entries, and
                // the strip shows the province followed by a city placeholder.
                val province = provinceOriginList[positionLevel1]
                val provinceCityDistrictListHint = mutableListOf<ProvinceCityDistrictParse>()
                for (index in province.cityList.indices) {
                    provinceCityDistrictListHint.add(
                        ProvinceCityDistrictParse(
                            province.cityList[index].name,
                            province.cityList[index].provinceId,
                            province.cityList[index].cityId,
                            null,
                            2
                        )
                    )
                }
                getProvinceListAdapter().addAll(true, provinceCityDistrictListHint)
                // The strip always starts with a level-1 province entry, since tapping that entry
                // is how the user resets.
                val provinceCityDistrictListSelect = mutableListOf<ProvinceCityDistrictParse>()
                provinceCityDistrictListSelect.add(
                    ProvinceCityDistrictParse(province.name, province.provinceId, null, null, 1)
                )
                // The placeholder has no ids; dismiss and the strip click handler recognise it
                // only by its name.
                provinceCityDistrictListSelect.add(
                    ProvinceCityDistrictParse("请选择城市", null, null, null, 2)
                )
                getSelectProvinceAdapter().addAll(true, provinceCityDistrictListSelect)
                findViewById<AppCompatTextView>(R.id.tv_city_title).also {
                    it.text = "请选择城市"
                }
            }
            2 -> {
                val province = provinceOriginList[positionLevel1]
                val city = provinceOriginList[positionLevel1].cityList[positionLevel2]
                val provinceCityDistrictListHint = mutableListOf<ProvinceCityDistrictParse>()
                // District entries carry cityId and districtId but a null provinceId, unlike the
                // strip entries below.
                for (index in city.districtList.indices) {
                    provinceCityDistrictListHint.add(
                        ProvinceCityDistrictParse(
                            city.districtList[index].name,
                            null,
                            city.districtList[index].cityId,
                            city.districtList[index].districtId,
                            3
                        )
                    )
                }
                // With showDistrict off, the lower list is not replaced and only the strip
                // advances.
                if (showDistrict) {
                    getProvinceListAdapter().addAll(true, provinceCityDistrictListHint)
                }
                val provinceCityDistrictListSelect = mutableListOf<ProvinceCityDistrictParse>()
                provinceCityDistrictListSelect.add(
                    ProvinceCityDistrictParse(province.name, province.provinceId, null, null, 1)
                )
                provinceCityDistrictListSelect.add(
                    ProvinceCityDistrictParse(city.name, province.provinceId, city.cityId, null, 2)
                )
                // The district placeholder closes the strip; dismiss removes it by name.
                provinceCityDistrictListSelect.add(
                    ProvinceCityDistrictParse(
                        "请选择县(区)",
                        null,
                        null,
                        null,
                        3
                    )
                )
                getSelectProvinceAdapter().addAll(true, provinceCityDistrictListSelect)
                findViewById<AppCompatTextView>(R.id.tv_city_title).also {
                    it.text = "请选择县(区)"
                }
            }
            // Level 3 changes only the strip, which then holds three complete entries and no
            // placeholder, so dismiss reports all three.
            3 -> {
                val province = provinceOriginList[positionLevel1]
                val city = provinceOriginList[positionLevel1].cityList[positionLevel2]
                // positionLevel3 must be a valid index into this city's districtList, as set by
                // the list click or the restore loop.
                val district = provinceOriginList[positionLevel1].cityList[positionLevel2].districtList[positionLevel3]
                val provinceCityDistrictListSelect = mutableListOf<ProvinceCityDistrictParse>()
                provinceCityDistrictListSelect.add(
                    ProvinceCityDistrictParse(province.name, province.provinceId, null, null, 1)
                )
                provinceCityDistrictListSelect.add(
                    ProvinceCityDistrictParse(city.name, province.provinceId, city.cityId, null, 2)
                )
                provinceCityDistrictListSelect.add(
                    ProvinceCityDistrictParse(
                        district.name,
                        province.provinceId,
                        city.cityId,
                        district.districtId,
                        3
                    )
                )
                getSelectProvinceAdapter().addAll(true, provinceCityDistrictListSelect)
            }
        }
    }

    /**
     * Shows or hides the strip, its divider and the title together. They are hidden only when the
     * user resets to the province list.
     */
    private fun setSelectViewVisible(isVisible: Boolean) {
        if (isVisible) {
            findViewById<RecyclerView>(R.id.recycler_select).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_city_title).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.recycler_select).visibility = View.GONE
            findViewById<View>(R.id.view_line).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_city_title).visibility = View.GONE
        }
    }

    /**
     * Has the same effect as setSelectListener, since both assign selectListener.
     */
    fun setSaveAction(select: ((MutableList<ProvinceCityDistrictParse>) -> Unit)?) {
        selectListener = select
    }

    /**
     * These accessors force creation of the lazy adapters, so every use goes through the same
     * instance.
     */
    private fun getProvinceListAdapter(): ProvinceListAdapter {
        return provinceListAdapter.value
    }

    private fun getSelectProvinceAdapter(): SelectProvinceAdapter {
        return selectProvinceAdapter.value
    }


}
