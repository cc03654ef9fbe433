package com.zendemex.doctor.data.bean;

import com.zendemex.base.bean.CommonCardBean;

import java.util.List;

public class Card139Bean {
    public CommonCardBean<Object> left;
    public List<CommonCardBean<Object>> right;
}
