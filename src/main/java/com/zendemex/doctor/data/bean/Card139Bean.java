package com.zendemex.doctor.data.bean;

import com.zendemex.base.bean.CommonCardBean;

import java.util.List;

/**
 * Card 139: a banner card on the left and up to two picture cards on the right.
 */
public class Card139Bean {

    public CommonCardBean<Object> left;
    public List<CommonCardBean<Object>> right;
}
