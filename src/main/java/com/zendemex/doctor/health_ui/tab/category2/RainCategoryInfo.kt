/*
 * Holds display settings for one category tab: the colors and texts for the normal and selected
 * states, a subtitle, and an indicator line's size, resource and top margin. RainCategoryInfo's
 * fields are public and mutable. Builder keeps its own private copy of each field with the same
 * defaults and copies them all across in build(). The trailing comments mark text sizes as sp and
 * line sizes as dp, so callers pass unscaled values.
 */
package com.zendemex.doctor.health_ui.tab.category2

class RainCategoryInfo {
    /**
     * Nullable, so an unset color can be told apart from any real color value, including 0.
     */
    var normalColor: Int? = null
    var selectColor: Int? = null
    var average: Boolean = true
    var normalText: String? = null
    var selectText: String? = null
    /**
     * Both states default to 16 sp, so selection changes no text size unless one of the two is
     * set.
     */
    var normalTextSize = 16f//sp
    var selectTextSize = 16f//sp
    var subTitleText: String? = null
    var subTitleSize = 14f//sp
    var lineHeight = 3//dp
    var lineWidth = 12//dp
    var lineResource: Int? = null
    var lineTopMargin = 4f//dp
    var selectBold = false

    /**
     * Each setter stores one value and returns the same Builder, so calls chain, as in
     * Builder().setNormalText("A").setSelectBold(true).build(). Fields never set keep the defaults
     * declared here, and the colors, texts and line resource stay null.
     */
    class Builder {
        private var normalColor: Int? = null
        private var selectColor: Int? = null
        private var average: Boolean = true
        private var normalText: String? = null
        private var selectText: String? = null
        private var normalTextSize = 16f//sp
        private var selectTextSize = 16f//sp
        private var subTitleText: String? = null
        private var subTitleSize = 14f//sp
        private var lineHeight = 3//dp
        private var lineWidth = 12//dp
        private var lineResource: Int? = null
        private var lineTopMargin = 4f//dp
        private var selectBold = false

        fun setNormalColor(normalColor: Int): Builder {
            this.normalColor = normalColor
            return this
        }

        fun setSelectColor(selectColor: Int): Builder {
            this.selectColor = selectColor
            return this
        }

        fun setAverage(average: Boolean): Builder {
            this.average = average
            return this
        }

        fun setNormalText(text: String): Builder {
            this.normalText = text
            return this
        }

        fun setSelectText(text: String): Builder {
            this.selectText = text
            return this
        }

        fun setNormalTextSize(normalTextSize: Float): Builder {
            this.normalTextSize = normalTextSize
            return this
        }

        fun setSelectTextSize(selectTextSize: Float): Builder {
            this.selectTextSize = selectTextSize
            return this
        }

        fun setSubTitleText(text: String): Builder {
            this.subTitleText = text
            return this
        }

        fun setSubTitleSize(subTitleSize: Float): Builder {
            this.subTitleSize = subTitleSize
            return this
        }

        fun setLineHeight(lineHeight: Int): Builder {
            this.lineHeight = lineHeight
            return this
        }

        fun setLineWidth(lineWidth: Int): Builder {
            this.lineWidth = lineWidth
            return this
        }

        fun setLineResource(lineResource: Int): Builder {
            this.lineResource = lineResource
            return this
        }

        fun setLineTopMargin(lineTopMargin: Float): Builder {
            this.lineTopMargin = lineTopMargin
            return this
        }

        fun setSelectBold(selectBold: Boolean): Builder {
            this.selectBold = selectBold
            return this
        }

        /**
         * Creates a new RainCategoryInfo on each call and copies the builder's values into it, so
         * setter calls made later on the builder do not change objects already built.
         */
        fun build(): RainCategoryInfo {
            val t = RainCategoryInfo()

            t.normalColor = this.normalColor
            t.selectColor = this.selectColor
            t.average = this.average
            t.normalText = this.normalText
            t.selectText = this.selectText
            t.normalTextSize = this.normalTextSize
            t.selectTextSize = this.selectTextSize
            t.subTitleText = this.subTitleText
            t.subTitleSize = this.subTitleSize
            t.lineResource = this.lineResource
            t.lineHeight = this.lineHeight
            t.lineWidth = this.lineWidth
            t.lineResource = this.lineResource
            t.lineTopMargin = this.lineTopMargin
            t.selectBold = this.selectBold
            return t
        }
    }
}
