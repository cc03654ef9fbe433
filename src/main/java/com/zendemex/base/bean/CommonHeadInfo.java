package com.zendemex.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Header of a card page: the title, the share entries and the load type (1 refresh only, 2 load
 * more only, 3 both, 4 neither).
 */
public class CommonHeadInfo implements Serializable {
    public String titleTop;
    public List<ShareInfoBean> shareInfo;
    public int loadType;

    public String getTitleTop() {
        return titleTop;
    }

    public List<ShareInfoBean> getShareInfo() {
        return shareInfo;
    }

    public int getLoadType() {
        return loadType;
    }
}
