package com.zendemex.doctor.bean;

import com.zendemex.base.bean.ShareInfoBean;

import java.util.List;

/**
 * The data of the app share.
 */
public class UniversityFeedNormalBean {
    public List<ShareInfoBean> shareInfo;
}
