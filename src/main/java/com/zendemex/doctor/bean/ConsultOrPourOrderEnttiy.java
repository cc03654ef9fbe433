package com.zendemex.doctor.bean;

import com.zendemex.base.bean.CoverBean;
import com.zendemex.base.bean.CommonCardBean.ButtonVo;

import java.util.List;

/**
 * A listener order's detail: the user, the order status and its buttons; Entry is one title/text
 * row of an order detail, laid out by status.
 */
public class ConsultOrPourOrderEnttiy {

    public CoverBean avatar;
    public String nickName;
    public int orderStatus;
    public List<ButtonVo> buttonVoList;
    public List<Entry> entryList;

    public static class Entry {

        public String title;
        public String text;
        public int status;
    }
}
