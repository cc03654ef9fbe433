/*
 * Notice card: shows its entries exactly as ItemListCardItem does.
 */
package app.health.card

import com.zendemex.base.bean.CommonCardBean

class NoticeCardDataItem(data: CommonCardBean<*>, from: String) : ItemListCardItem(data, from)
