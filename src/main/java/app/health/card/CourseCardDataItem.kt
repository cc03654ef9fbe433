/*
 * Course card: the entry list of ItemListCardItem, with nothing changed.
 */
package app.health.card

import com.zendemex.base.bean.CommonCardBean

class CourseCardDataItem(data: CommonCardBean<*>, from: String) : ItemListCardItem(data, from)
