/*
 * Supplies tab title views and an optional underline to a CommonNavigator. Titles, colours, sizes,
 * padding and line settings are read only when the navigator asks for views. Changes through the
 * setters and vars therefore take effect after refresh, which calls notifyDataSetChanged. A click
 * reports only the tapped index to the listener.
 */
package com.zendemex.doctor.adapter

import android.content.Context
import android.graphics.Color
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Text tabs for a CommonNavigator: selected/normal colour and size (sp), a line under the selected tab;
 * sizes in px.
 */
class ClassIndicatorAdapter(
    private val selectedColor: Int = Color.BLACK,
    private val normalColor: Int = Color.GRAY,
    var selectedTextSize: Float = 16f,
    var normalTextSize: Float = 16f
) : CommonNavigatorAdapter() {

    fun interface OnItemClickListener {
        fun onItemClick(index: Int)
    }

    private val titles = ArrayList<String>()
    private var listener: OnItemClickListener? = null
    /**
     * Defaults to the selected text colour until setLineColor is called.
     */
    private var lineColor = selectedColor
    private var textBold = false
    private var showIndicator = true
    var lineWidth = 0
    var lineHeight = 0
    var itemPadding = 0
    var itemWidth = 0

    /**
     * Copies the list, so later changes to the caller's list are not seen. Call refresh to redraw.
     */
    fun setTitles(list: List<String>) {
        titles.clear()
        titles.addAll(list)
    }

    fun clearTitles() {
        titles.clear()
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    fun setLineColor(color: Int) {
        lineColor = color
    }

    fun setTextBold(bold: Boolean) {
        textBold = bold
    }

    fun setShowIndicator(show: Boolean) {
        showIndicator = show
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun getCount(): Int = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val view = SimplePagerTitleView(context)
        view.text = titles[index]
        view.setNormalColor(normalColor)
        view.setSelectedColor(selectedColor)
        view.setNormalTextSize(normalTextSize)
        view.setSelectedTextSize(selectedTextSize)
        view.setSelectedBold(textBold)
        view.setPadding(itemPadding, 0, itemPadding, 0)
        // A value of 0 or less leaves the title's own minimum width.
        if (itemWidth > 0) view.minWidth = itemWidth
        // Starts each new title in its normal colour and size.
        view.onDeselected(index, titles.size)
        view.setOnClickListener { listener?.onItemClick(index) }
        return view
    }

    override fun getIndicator(context: Context): IPagerIndicator? {
        // Returning null gives the navigator no indicator.
        if (!showIndicator) return null
        val indicator = LinePagerIndicator(context)
        indicator.setColor(lineColor)
        indicator.setLineWidth(lineWidth.toFloat())
        // A value of 0 keeps the indicator's own line height.
        if (lineHeight > 0) indicator.setLineHeight(lineHeight.toFloat())
        return indicator
    }
}
