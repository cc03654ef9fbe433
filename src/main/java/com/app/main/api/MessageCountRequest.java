/*
 * Requests the counts from /message/message/queryMessageCount, and they are parsed into a
 * MessageValueBean.
 */
package com.app.main.api;

import com.dubmic.basic.http.internal.InternalTask;
import com.zendemex.doctor.bean.MessageValueBean;

/** The badge counts MessageManager polls. */
public class MessageCountRequest extends InternalTask<MessageValueBean> {
    @Override
    public String getPath() {
        return "/message/message/queryMessageCount";
    }
}
