package com.zendemex.doctor.bean;

import com.zendemex.base.bean.CommonCardBean.ButtonVo;

import java.util.List;

/**
 * The empty consult list card: a picture, a hint and a button.
 */
public class ConsultListEmptyBean {

    public List<CoversBean> cover;
    public ButtonVo buttonVo;
    public String emptyRecommendWord;
}
