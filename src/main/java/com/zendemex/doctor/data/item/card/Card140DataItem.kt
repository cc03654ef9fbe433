package com.zendemex.doctor.data.item.card

import app.health.card.ItemListCardItem
import com.zendemex.base.bean.CommonCardBean

class Card140DataItem(data: CommonCardBean<*>, from: String) : ItemListCardItem(data, from)
