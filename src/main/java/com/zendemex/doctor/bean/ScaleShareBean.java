package com.zendemex.doctor.bean;

import com.zendemex.base.bean.ShareInfoBean;

import java.util.List;

/**
 * Sharing of a scale test: its picture, share targets, id and title.
 */
public class ScaleShareBean {

    public String sharePic;
    public List<ShareInfoBean> shareInfo;
    public String scaleId;
    public String title;

    public String getSharePic() {
        return sharePic;
    }

    public List<ShareInfoBean> getShareInfo() {
        return shareInfo;
    }

    public String getScaleId() {
        return scaleId;
    }

    public String getTitle() {
        return title;
    }
}
