/*
 * Pairs two nullable card beans, banner and gold, in one value.
 */
package com.zendemex.doctor.data.bean

import com.zendemex.base.bean.CommonCardBean

data class HomeGoldBannerBean(
        val banner: CommonCardBean<*>?,
        val gold: CommonCardBean<*>?
)
